/*
 * Mirrors typed text into the shipping zip field: each change to the watched field copies its
 * whole current text into the EditText with id shippingZip under the owner's rootView. The before
 * and after callbacks do nothing.
 */
package com.gardalio.mobile.android.fastpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;

class ZipTextWatcher implements TextWatcher {

	final ShippingAddressCopier owner;

	ZipTextWatcher(ShippingAddressCopier shippingAddressCopier) {
		owner = shippingAddressCopier;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		((EditText)owner.rootView.findViewById(R.id.shippingZip)).setText(s);
	}

}
