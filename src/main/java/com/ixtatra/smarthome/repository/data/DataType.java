/*
 * Renders an int type code as one byte, keeping only its low 8 bits.
 */
package com.ixtatra.smarthome.repository.data;

public class DataType extends ByteData {
		
	private int type;
	public DataType(int type) {
	
		this.type = type;
	}

	@Override
	public byte[] getBytes() {
		
		byte[] b = { (byte)type};
		
		return b;
	}
	

}
