/*
 * Wraps text whose default-charset bytes form the package payload; null gives zero bytes.
 */
package com.ixtatra.smarthome.repository.data;

public class Data extends ByteData {

	private String json;
	public Data(String obj) {
		this.json = obj;
	}
	@Override
	public byte[] getBytes() {
		return json == null ? new byte[0] : json.getBytes();
	}
	

}
