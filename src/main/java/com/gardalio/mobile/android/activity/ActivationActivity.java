/*
 * Partner activation screen. An install that is already activated is sent on at once: to home if a
 * PIN exists, or to PIN creation otherwise. Otherwise the user enters an email and PIN. The submit
 * click builds a query URL and runs ActivationTask on the shared executor. completeActivation
 * stores the activation record, starts PIN creation and turns on tracking. Both help texts get a
 * tappable link through linkifyText.
 */
package com.gardalio.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.database.ActivationData;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class ActivationActivity extends WSActivity implements View.OnClickListener {
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		WSApplication app = WSApplication.getInstance();
		if (app.hasActivation()) {
			// already validated user
			if (app.isPinCreated()) {
				// activation and PIN complete
				Intent intent = AbstractHomeActivity.createHomeIntent();
				// NEW_TASK with CLEAR_TASK makes home the only activity in a fresh task, so back
				// does not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				PinManager.getInstance().startPinCreationDefault(this);
			}
			// A zero transition on both sides of finish keeps the hand-off from animating.
			overridePendingTransition(0, 0); 
			finish();
			overridePendingTransition(0, 0); 
		}
		setContentView(R.layout.activation_activity);

		getSupportActionBar().hide();
		
		Button submit = (Button) findViewById(R.id.submit_button);
		submit.setOnClickListener(this);
		TextView helpText = (TextView) findViewById(R.id.helpText);
		String helpString = getString(R.string.partner_logon_message) + " " + getString(R.string.partner_click_here);
		String hyperText = getString(R.string.partner_click_here);
		String url = getString(R.string.partner_conf_code_url);
		linkifyText(helpText, helpString, hyperText, url);
		TextView moreHelp = (TextView) findViewById(R.id.moreHelp);
		String moreHelpString = getString(R.string.partner_need_more_help) + " " + getString(R.string.partner_click_here);
		String moreHyperText = getString(R.string.partner_click_here);
		String moreUrl = getString(R.string.partner_need_more_help_url);

		linkifyText(moreHelp, moreHelpString, moreHyperText, moreUrl);
	}

	/**
	 * Makes allText clickable from the first occurrence of linkText to the end of allText, opening
	 * urlText through LinkSpan. For example, "Need help? Click here" with "Click here" spans 11 to
	 * 21. The span always runs to the end of allText, which matches the link here because the link
	 * text is appended last.
	 */
	private void linkifyText(TextView view, String allText, String linkText, String urlText) {
		
		int start = allText.indexOf(linkText);
		// without the link text the span is empty
		if (start < 0) {
			start = allText.length();
		}
		int end = allText.length();

        SpannableString ss = new SpannableString(allText);
        LinkSpan clickableSpan = new LinkSpan(this, urlText);

        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for taps to reach the clickable span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ss);
	}
	
	@Override
	public void onClick(View v) {
		WSApplication app = WSApplication.getInstance();
		// Without a network the request is not started and only an error dialog is shown.
		if (!app.isNetworkAvailable())
			showErrorResource(R.string.no_internet_error_message);
		else {
			String validUrl = buildValidationUrl();
			ActivationTask activationTask = new ActivationTask(this);
			activationTask.executeOnExecutor(BackgroundTask.EXECUTOR, validUrl);
		}
	}

	private void showErrorMessage(String msg) {
		DialogHelper.showMessage(this, getString(R.string.error_generic_title),
				msg, R.string.ok, 0, 0, 0);
	}
	private void showErrorResource(int id) {
		showErrorMessage(getString(id));
	}

	private String buildValidationUrl() {
		StringBuilder builder = new StringBuilder(UrlProvider.getInstance().getConfigString(R.string.url_wservice_activation, true));
		EditText emailField = (EditText) findViewById(R.id.username);
		try {
			String emailEncoded = URLEncoder.encode(emailField.getText().toString(), "UTF-8");
			builder.append("email=").append( emailEncoded ).append("&");
			
			String passwordText = ((EditText) findViewById(R.id.password)).getText().toString();
			String passwordEncoded = URLEncoder.encode(passwordText, "UTF-8");
			builder.append("pin=").append( passwordEncoded ).append("&");
			
			WSApplication app = WSApplication.getInstance();
			String guidEncoded = URLEncoder.encode(app.getTokenGuid(), "UTF-8");
			builder.append("tokenId=").append( guidEncoded);
		} catch (UnsupportedEncodingException e) {
			AppLog.logError("Error building url");
		}
		
		return builder.toString();
	}

	/**
	 * Records the current time as the activation time, with the token GUID and the "PartnerApp"
	 * source. It then moves on to PIN creation and enables tracking, sending a heartbeat and a
	 * registration event before closing.
	 */
	final void completeActivation() {
		ActivationData actData = new ActivationData(new Date(), WSApplication.getInstance()
				.getTokenGuid(), "PartnerApp");
		WSApplication.getInstance().setActivationData(actData);
		PinManager.getInstance().startPinCreationDefault(this);
		Tracker.getInstance().setEnabled(true);
		Tracker.getInstance().sendHeartbeat();
		Tracker.getInstance().trackRegistration("", true);
		finish();
	}
}
