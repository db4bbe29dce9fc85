/*
 * Assembles a packet from a DataType, DeviceCode and Data, filling in a 4-byte total length and a
 * 16-byte check computed from the payload. Each getBytes call rebuilds both and stores them in
 * fields.
 */
package com.ixtatra.smarthome.repository.data;

import com.ixtatra.smarthome.repository.util.Md5Util;

public class DataPackage extends ByteData {

	private DataType type;
	private DeviceCode deviceCode;
	private Data data;
	private Check check;
	private DataLength dataLength;
	
	public DataPackage(DataType type, DeviceCode deviceCode, Data data) {
		this.type = type;
		this.deviceCode = deviceCode;
		this.data = data;		
	}

	// Layout: type | length (4) | device code | data | MD5 check (16)
	public byte[] getBytes() {		
		byte[] typeArray = this.type.getBytes();
		byte[] dataArray = this.data.getBytes();
		byte[] deviceArray = this.deviceCode.getBytes();
	
		// The length counts the whole packet, including its own 4 bytes and the check: a 1-byte
		// type, 17-byte device code and 2-byte payload give 1+2+17+4+16 = 40.
		int len = typeArray.length + dataArray.length + deviceArray.length + 4 + 16; 
		
		this.dataLength = new DataLength(len);
		byte[] lengthArray = this.dataLength.getBytes();
			
		byte[] buf = new byte[len];
		System.arraycopy(typeArray, 0, buf, 0, typeArray.length);
		System.arraycopy(lengthArray, 0, buf, typeArray.length, lengthArray.length);
		System.arraycopy(deviceArray, 0, buf, typeArray.length + lengthArray.length, deviceArray.length);
		System.arraycopy(dataArray, 0, buf, typeArray.length + lengthArray.length + deviceArray.length, dataArray.length);
		
		byte[] cks = new byte[dataArray.length];
		System.arraycopy(dataArray, 0, cks, 0, dataArray.length);
		// The check is taken over the payload decoded back to a string and trimmed, so whitespace
		// at either end does not change it.
		String ck = new String(cks);
		this.check = new Check(Md5Util.Md5_16(ck.trim()));
		byte[] checkArray = this.check.getBytes();
		
		System.arraycopy(checkArray, 0, buf, typeArray.length + lengthArray.length + deviceArray.length + dataArray.length, checkArray.length);
		
		return buf; 				
		
	}

}
