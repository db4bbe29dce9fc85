/*
 * Holds two constants, each with a fixed two-byte code, and static helpers that turn an int into
 * 1, 2 or 4 bytes or chars. SJ and ZK each render their code through encode2Bytes, so SJ (80)
 * gives [5, 0] and ZK (81) gives [5, 1].
 */
package com.ixtatra.smarthome.repository.data;

import java.util.ArrayList;
import java.util.List;

public enum DataHeader {
	
	SJ{
		public byte[] getBytes() {			
			return encode2Bytes(80);
		}		
	},
	ZK{
		public byte[] getBytes() {
			return encode2Bytes(81);
		}		
	};
		
	public static byte[] encode1Bytes(int code) {		
		byte[] b = {(byte)code};
		return b;
	}

	public static char[] encode2Chars(int code) {		
		// The high part comes first, then the low byte; the high char is not masked to 8 bits.
		char[] c = {(char)(code>>8), (char)(code & 0xff)};
		return c;
	}
	
	public static char[] encode1Chars(int code) {		
		char[] c = {(char)code};
		return c;
	}
	
	// Splits the binary form of code into 4-bit groups, one group per byte, left-padded to two bytes
	public static byte[] encode2Bytes(int code) {
		String binary = Integer.toBinaryString(code);
		List<String> list = new ArrayList<String>();
		// Walks from the right end four bits at a time, so 80 ("1010000") gives the groups "0000"
		// then "101", which the reverse loop below stores as [5, 0].
		for(int i = binary.length(); i > 0; i -= 4) {
			if(i < 4) {
				list.add(binary.substring(0, i));
				continue;
			}
			list.add(binary.substring(i - 4, i));
		}
		byte[] b = new byte[list.size()];
		int k = 0;
		for(int j = list.size() - 1; j >= 0; j--) {
			b[k] = (byte)Integer.parseInt(list.get(j), 2);
			k++;
		}
		// More than 8 significant bits, including any negative code (32 bits from toBinaryString),
		// make three or more groups and throw.
		if(b.length > 2) {
			throw new RuntimeException("length too large");
		}		
		if(b.length < 2 && b.length > 0) {
			byte[] c = new byte[2];
			System.arraycopy(b, 0, c, c.length - b.length, b.length); 
			b = c;
		}
		return b;
	}
	
	// Little-endian 4-byte encoding
	public static byte[] encode4Bytes(int number) {
		byte[] byt = { (byte)(number & 0xff), (byte)(number >> 8 & 0xff),(byte)(number >> 16 & 0xff),(byte)(number >> 24 & 0xff)};
		return byt;
	}
	
	public abstract  byte[] getBytes();

}
