/*
 * Holds a security code for a deviceCodeAppKey together with a lastTime value. It is Serializable
 * so it can be kept in serialised form, and its toString renders the object as JSON.
 */
package com.ixtatra.smarthome.repository.redis.entity;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class Security implements Serializable {

	private static final long serialVersionUID = 2668307865623183776L;

	/**
	 * This is the only constructor, so every instance starts with all three fields supplied by the
	 * caller.
	 */
	public Security(String deviceCodeAppKey, String securityCode, Long lastTime) {
		super();
		this.deviceCodeAppKey = deviceCodeAppKey;
		this.securityCode = securityCode;
		this.lastTime = lastTime;
	}

	private String deviceCodeAppKey;

	private String securityCode;

	private Long lastTime;

	public String getDeviceCodeAppKey() {
		return deviceCodeAppKey;
	}

	public void setDeviceCodeAppKey(String deviceCodeAppKey) {
		this.deviceCodeAppKey = deviceCodeAppKey;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}

	@Override
	public String toString() {
		// json-lib builds the JSON from the bean getters, so the output carries deviceCodeAppKey,
		// securityCode and lastTime.
		JSONObject json = JSONObject.fromObject(this);
		return json.toString();
	}

	@Override
	public int hashCode() {
		// This combines all three fields with multiplier 31, counting null fields as 0; for
		// example, all-null fields give 31*(31*(31*1)) = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((deviceCodeAppKey == null) ? 0 : deviceCodeAppKey.hashCode());
		result = prime * result
				+ ((securityCode == null) ? 0 : securityCode.hashCode());
		result = prime * result
				+ ((lastTime == null) ? 0 : lastTime.hashCode());
		return result;
	}

}
