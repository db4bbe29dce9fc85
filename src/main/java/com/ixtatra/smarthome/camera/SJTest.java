/*
 * Makes BaseSJCamera instantiable. Construct it, then call start() to handshake and stream
 * pictures.
 */
package com.ixtatra.smarthome.camera;

import java.net.Socket;

/**
 * Adds nothing to BaseSJCamera.
 */
public class SJTest extends BaseSJCamera {
	
	public SJTest(Socket socket, String security,Mobile mobile) {
		super(socket, security,mobile);
	}
}
