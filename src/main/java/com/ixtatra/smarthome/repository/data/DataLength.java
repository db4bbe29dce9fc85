/*
 * Renders its Integer as four little-endian bytes; null throws when unboxed.
 */
package com.ixtatra.smarthome.repository.data;

public class DataLength extends ByteData {

	private Integer len ;
	public DataLength(Integer len) {
		this.len = len;
	}
	@Override
	public byte[] getBytes() {
		return DataHeader.encode4Bytes(len);
	}

}
