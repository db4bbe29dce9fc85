/*
 * Holds a string rendered as a fixed 16-byte field, zero-padded on the right.
 */
package com.ixtatra.smarthome.repository.data;

public class Check extends ByteData {

	private String check;
	public Check(String check) {
		this.check = check;
	}
	@Override
	public byte[] getBytes() {
		// A null string yields 16 zero bytes; more than 16 encoded bytes throws.
		byte[] b = new byte[16];
		if(check != null) {
			byte[] c = check.getBytes();
			if(c.length > b.length) {
				throw new RuntimeException("argument length error");
			}
			System.arraycopy(c, 0, b, 0, c.length);
		}
		return b;
	}
	public String getCheck() {
		return check;
	}
	

}
