/*
 * Renders each Account in a list as a row. getView inflates the given layout into a new
 * LinearLayout, fills in the screen name with the phone number, the status and the icon, and
 * returns that row to the list view.
 */
package com.ixtatra.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.model.Account;

import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {

	private int resourceId;

	public AccountListAdapter(Context context, int textViewResourceId,
			List<Account> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Account account = getItem(position);
		// A new row is built on every call because convertView is never reused, so each item that
		// scrolls into view inflates the layout again.
		LinearLayout accountItem = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, accountItem, true);
		TextView accountName = (TextView) accountItem
				.findViewById(R.id.account_item_name);
		TextView accountState = (TextView) accountItem
				.findViewById(R.id.account_item_state);
		ImageView accountIcon = (ImageView) accountItem
				.findViewById(R.id.account_item_icon);
		accountName.setText(account.getScreenName() + "("
				+ account.getPhoneNumber() + ")");
		accountState.setText(account.getStatus());
		// An icon value of -1 leaves the layout's own image in place.
		if (account.getIcon() != -1) {
			accountIcon.setImageResource(account.getIcon());
		}
		return accountItem;
	}
}
