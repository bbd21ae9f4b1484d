/*
 * Handles the service's reply to a PIN check on EnterPinActivity. Error code 0 stores the session
 * key, sets RESULT_OK and closes the screen, optionally returning the PIN. Codes 101 to 105 show a
 * red mismatch message of rising severity, and a null response shows a red connection error. After
 * a mismatch, only some codes call onDone and only 104 resets the session.
 */
package com.gardalio.mobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.interfaces.ResponseListener;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.ServiceResponse;

class PinResultCallback implements ResponseListener<ServiceResponse> {
	final EnterPinActivity activity;

	PinResultCallback(EnterPinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServiceResponse response) {
		// check for return validation
		if (response != null) {
			// Assumes every non-null response carries an error object. The code alone selects the
			// branch.
			int errorCode = response.getError().getCode();
			switch (errorCode) {
			case 0:
				String sessionKey = response.getResponseObject(String.class);
				// store the session key
				PinManager.getInstance().setSession(true, sessionKey);
				activity.setResult(Activity.RESULT_OK);
				TextView view = (TextView) activity.findViewById(R.id.error_message);
				view.setVisibility(View.GONE);
				if (activity.wantPin) {
					Intent returnIntent = new Intent();
					// Replaces the result set just above with one that also carries the entered
					// PIN under "WantPin".
					returnIntent.putExtra("WantPin", activity.pin);
					activity.setResult(Activity.RESULT_OK, returnIntent);
				}
				activity.finish();
				break;
			// Codes 101 and 102 show the same plain mismatch text and then call onDone.
			case 101:
			{
				activity.setResult(Activity.RESULT_CANCELED);
				Resources res = activity.getResources();
				String errorMessage = res.getString(R.string.pin_do_not_match);
				SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
				text.setSpan(new ForegroundColorSpan(Color.RED), 0,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView view1 = (TextView) activity.findViewById(R.id.error_message);
				view1.setText(text);
				view1.setVisibility(View.VISIBLE);
				activity.onDone();
				break;
			}
			case 102:
			{
				activity.setResult(Activity.RESULT_CANCELED);
				Resources res = activity.getResources();
				String errorMessage = res.getString(R.string.pin_do_not_match);
				SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
				text.setSpan(new ForegroundColorSpan(Color.RED), 0,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView view1 = (TextView) activity.findViewById(R.id.error_message);
				view1.setText(text);
				view1.setVisibility(View.VISIBLE);
				activity.onDone();
				break;
			}
			// Like 101, but with the last-chance wording before data is purged.
			case 103:
			{
				activity.setResult(Activity.RESULT_CANCELED);
				Resources res = activity.getResources();
				String errorMessage = res.getString(R.string.pin_do_not_match_last_chance);
				SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
				text.setSpan(new ForegroundColorSpan(Color.RED), 0,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView view1 = (TextView) activity.findViewById(R.id.error_message);
				view1.setText(text);
				view1.setVisibility(View.VISIBLE);
				activity.onDone();
				break;
			}
			// Shows the purge message and resets the application session through WSApplication.
			// Unlike 101 to 103, it does not call onDone.
			case 104:
			{
				activity.setResult(Activity.RESULT_CANCELED);
				Resources res = activity.getResources();
				String errorMessage = res.getString(R.string.pin_do_not_match_purge_data);
				SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
				text.setSpan(new ForegroundColorSpan(Color.RED), 0,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView view1 = (TextView) activity.findViewById(R.id.error_message);
				view1.setText(text);
				view1.setVisibility(View.VISIBLE);
				WSApplication.getInstance().resetSession(activity);
				break;
			}
			// Shows the plain mismatch text but does not call onDone.
			case 105:
			{
				activity.setResult(Activity.RESULT_CANCELED);
				Resources res = activity.getResources();
				String errorMessage = res.getString(R.string.pin_do_not_match);
				SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
				text.setSpan(new ForegroundColorSpan(Color.RED), 0,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView view1 = (TextView) activity.findViewById(R.id.error_message);
				view1.setText(text);
				view1.setVisibility(View.VISIBLE);
				break;
			}
			// Any other code changes nothing: no result is set and no message is shown.
			default:
				break;
			}
		} else {
			// A null response is reported as a connection failure. It also skips onDone.
			TextView view = (TextView) activity.findViewById(R.id.error_message);
			activity.setResult(Activity.RESULT_CANCELED);
			Resources res = activity.getResources();
			String errorMessage = res.getString(R.string.error_unable_to_connect);
			SpannableStringBuilder text = new SpannableStringBuilder(errorMessage);
			text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
