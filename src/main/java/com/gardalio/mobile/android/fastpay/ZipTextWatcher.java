package com.gardalio.mobile.android.fastpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;

/**
 * Copies every change in the watched field into the shipping zip field.
 */
class ZipTextWatcher implements TextWatcher {

	final ShippingAddressCopier owner;

	ZipTextWatcher(ShippingAddressCopier shippingAddressCopier) {
		owner = shippingAddressCopier;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		((EditText)owner.rootView.findViewById(R.id.shippingZip)).setText(arg0);
	}

}
