package com.ixtatra.smarthome.repository.data;

public class DataType extends ByteData {
		
	private int len;
	public DataType(int len) {
	
		this.len = len;
	}

	@Override
	public byte[] getBytes() {
		
		// Only the low eight bits are kept, so 300 becomes 44.
		byte[] b = { (byte)len};
		
		return b;
	}
	

}
