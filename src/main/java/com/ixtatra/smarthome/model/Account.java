/*
 * A bound account extended with display state: an icon resource id, where -1 means none in
 * AccountListAdapter, and a deletion flag.
 */
package com.ixtatra.smarthome.model;

import com.ixtatra.smarthome.repository.service.ResponseBindAccount;

public class Account extends ResponseBindAccount {

	private int icon;
	
	private boolean isDelete;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
