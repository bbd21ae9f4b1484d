/*
 * Tablet sync screen; it only supplies its layout resource to the inherited sync activity.
 */
package com.gardalio.mobile.android.tablet.activity;

import com.aol.mobile.onepoint.R;

public class SyncActivity extends com.gardalio.mobile.android.activity.SyncActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.credit_card_details_tablet_activity_layout;
	}
	
}
