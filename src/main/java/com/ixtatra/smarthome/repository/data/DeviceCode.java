/*
 * Renders a device code string as a fixed 17-byte field, zero-padded on the right; null yields all
 * zeros, and longer codes throw.
 */
package com.ixtatra.smarthome.repository.data;

public class DeviceCode extends ByteData {

	private String code;
	public DeviceCode(String code) {
		this.code = code;
	}
	@Override
	public byte[] getBytes() {
		byte[] b = new byte[17];
		if(code != null) {
			byte[] c = code.getBytes();
			if(c.length > b.length) {
				throw new RuntimeException("argument length error");
			}
			System.arraycopy(c, 0, b, 0, c.length);
		}
		return b;
	}
	

}
