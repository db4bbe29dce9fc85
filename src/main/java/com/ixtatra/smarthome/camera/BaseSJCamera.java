package com.ixtatra.smarthome.camera;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Owns one camera socket. start() sends the handshake and then starts the SJHandler thread that
 * reads from that socket.
 */
public abstract class BaseSJCamera {

	private Socket socket;
	
	private Mobile mobile;
	
	private String security;
	
	private SJHandler handler;
	
	private boolean isHand = false;
	
	public BaseSJCamera(Socket socket,String security,Mobile mobile){
		this.socket = socket;
		this.security=security;
		this.mobile=mobile;
		handler = new SJHandler(this);
	}
	
	public void start(){
		try {
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			// Reads block for at most 10 s. A timeout ends SJHandler through its catch, which
			// reports handlerTimeOut.
			socket.setSoTimeout(10000);
			socket.setPerformancePreferences(1, 3, 2);
			socket.setReceiveBufferSize(51200);
			OutputStream os = socket.getOutputStream();
			// Handshake is the security string followed by "sj". SJHandler resends the same bytes
			// while waiting for the reply.
			os.write((security + "sj").getBytes());
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started only now: a read already blocking would not see the timeout set above.
		handler.start();
	}
	
	/**
	 * Only sets a flag; the handler closes the socket when it next checks it.
	 */
	public void stop(){
		handler.setStop(true);
	}

	public Socket getSocket() {
		return socket;
	}
	
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	public String getSecurity() {
		return security;
	}
	
	public void setSecurity(String security) {
		this.security = security;
	}
	
	public SJHandler getHandler() {
		return handler;
	}
	
	public void setHandler(SJHandler handler) {
		this.handler = handler;
	}
	
	public Mobile getMobile() {
		return mobile;
	}

	public void setMobile(Mobile mobile) {
		this.mobile = mobile;
	}

	public boolean isHand() {
		return isHand;
	}

	public void setHand(boolean isHand) {
		this.isHand = isHand;
	}
}
