/*
 * Shows a list of accounts as rows with the account name and favicon. Each new row view is
 * inflated once and gets an AccountViewHolder stored as its tag. Later binds of a recycled row
 * reuse that holder's views. Favicons come through one FaviconLoader shared by all rows.
 */
package com.gardalio.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.util.FaviconLoader;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	private FaviconLoader faviconLoader;
	private LayoutInflater inflater;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private List<AccountSecureData> accounts;

	public AccountListAdapter(Context context, List<AccountSecureData> accounts) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.accounts = accounts;
		faviconLoader = new FaviconLoader();
	}

	/**
	 * Replaces the list reference only; nothing here calls notifyDataSetChanged.
	 */
	public void setAccounts(List<AccountSecureData> accounts) {
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts != null ? accounts.size() : 0;
	}

	/**
	 * Returns null for any out-of-range index, e.g. index 3 with three accounts.
	 */
	public AccountSecureData getAccountAt(int index) {
		return accounts != null && index >= 0 && index < this.getCount() ? accounts
				.get(index) : null;
	}

	@Override
	public Object getItem(int position) {
		return this.getAccountAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when the list changes.
		return position;
	}

	/**
	 * Bind view and data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder;

		// Inflating and looking up child views happens only for new rows; recycled rows read the
		// cached holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_layout, parent,
					false);
			holder = new AccountViewHolder(this);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.faviconView = (ImageView) convertView
					.findViewById(R.id.favicon);

			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}

		final AccountSecureData account = this.getAccountAt(position);

		holder.nameView.setText(account.getName());

		// Runs on every bind, so a recycled row's image is reloaded for the new account's domain.
		faviconLoader.loadFavicon(account.getDomain(), holder.faviconView);

		return convertView;
	}
}
