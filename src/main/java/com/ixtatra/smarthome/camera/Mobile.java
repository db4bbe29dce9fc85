/*
 * Callbacks through which SJHandler reports a lost connection or delivers each picture.
 */
package com.ixtatra.smarthome.camera;

import com.ixtatra.smarthome.repository.util.ConstantsCode;

public interface Mobile {

	public void handlerTimeOut();
	
	public void showPic(byte[] b,ConstantsCode.PIC_SUFFIX suffix);
}
