/*
 * Support menu screen that supplies its layout and four clickable rows to the SupportFragment base
 * through getLayoutId and setupViews. Each click goes to the base class first; then the support,
 * terms and privacy rows open their URL strings through openBrowser.
 */
package com.gardalio.mobile.android.fastpay;

import android.view.View;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;

public class MenuSupportFragment extends com.gardalio.mobile.android.fastpay.SupportFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.menu_support_fragment;
	}

	@Override
	protected void setupViews(View view) {
		view.findViewById(R.id.product_support_label_box).setOnClickListener(this);
		view.findViewById(R.id.terms_and_conditions_box).setOnClickListener(this);
		view.findViewById(R.id.privacy_policy_box).setOnClickListener(this);
		view.findViewById(R.id.rate_label_box).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The rate row has no case here, so only super.onClick handles its clicks.
		switch(view.getId()) {
			case R.id.product_support_label_box:
				openBrowser(WSApplication.getInstance().getString(R.string.url_support_product_support));
				break;
			case R.id.terms_and_conditions_box:
				openBrowser(WSApplication.getInstance().getString(R.string.url_terms_and_conditions));
				break;
			case R.id.privacy_policy_box:
				openBrowser(WSApplication.getInstance().getString(R.string.url_privacy_policy));
				break;
		}
	}

}
