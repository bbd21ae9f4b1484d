/*
 * Builds a tab whose title sizes to its text instead of the base tab's fixed 200-pixel width, with
 * 20 pixels of right padding instead of 10.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class CreditCardDetailsTabView extends BrowserTabView {

	public CreditCardDetailsTabView(Context context) {
		super(context);
	}

	public CreditCardDetailsTabView(Context context, int index) {
		super(context, index);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		
		params.gravity = Gravity.CENTER_VERTICAL;
		
		// New layout params replace the parent's fixed width, and the gravity is set again because
		// the fresh params start without it.
		super.getTitleView().setLayoutParams(params);
		
		super.getTitleView().setPadding(10, 5, 20, 5);
	}
}
