package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.fastpay.SyncFragment;
import com.gardalio.mobile.android.security.PinManager;

/**
 * Hosts SyncFragment. Sync needs the local PIN itself, so the PIN is always asked for first; a
 * cancelled PIN entry closes the screen.
 */
public class SyncActivity extends WSActivity {
	private static final int REQCODE_SYNC_PIN = 1;

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(getLayoutResId());
		if (savedInstanceState == null) {
			PinManager.getInstance().promptPinForActivity(this, REQCODE_SYNC_PIN);
		}
	}

	protected int getLayoutResId() {
		return R.layout.fragment_activity_layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQCODE_SYNC_PIN) {
			if (resultCode == RESULT_OK) {
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
						SyncFragment.newInstance(data.getCharArrayExtra("WantPin")), "SyncFragment").commit();
			} else {
				finish();
			}
		}
	}
}
