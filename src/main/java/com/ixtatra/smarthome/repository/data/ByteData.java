/*
 * Base for packet parts, each rendering itself as bytes.
 */
package com.ixtatra.smarthome.repository.data;

public abstract  class ByteData {
	public abstract byte[] getBytes();
}
