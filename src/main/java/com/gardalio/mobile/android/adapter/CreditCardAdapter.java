/*
 * Shows credit cards as single TextView rows. The constructor fetches all cards from
 * CreditCardManager once and sorts them by their natural order. Each row shows the description, a
 * separator and the last four digits, with a card-type icon on the left.
 */
package com.gardalio.mobile.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;

import java.util.Collections;
import java.util.List;

public class CreditCardAdapter extends BaseAdapter {

	private Context context;
	private List<CreditCardSecureData> cards;
	private int layoutResId;

	public CreditCardAdapter(Context ctx, int textViewResourceId) {
		this.context = ctx;
		this.layoutResId = textViewResourceId;
		// Loaded once; cards changed later do not appear until a new adapter is built.
		cards = CreditCardManager.getInstance().getAllCards();
		Collections.sort(cards);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	public  CreditCardSecureData getCardAt(int index) {
		return cards.get(index);
	}

	@Override
	public Object getItem(int position) {
		return this.getCardAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// A recycled view that is not a TextView is replaced, since the layout's root is cast to
		// TextView.
		if(convertView == null || !(convertView instanceof TextView)) {
			view = (TextView)View.inflate(context, layoutResId, null);
		} else {
			view = (TextView)convertView;
		}
		// A description "Work" with digits "1234" gives "Work - 1234"; an empty description gives
		// just "1234".
		view.setText(cards.get(position).getDescription() +
				(cards.get(position).getDescription().length() > 0 ? " - " : "") +
				cards.get(position).getLast4Digits());
		// Places the card-type drawable on the left; zeros leave the other sides empty.
		view.setCompoundDrawablesWithIntrinsicBounds(cards.get(position).getCardTypeDrawableId(), 0, 0, 0);
		return view;
	}

}
