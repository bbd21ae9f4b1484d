/*
 * Lets the user choose between adding a financial account and adding another kind of account. Each
 * button records a tracking event and opens a browser activity with a loading label, a configured
 * start URL, a category value and the recording status. It then pops this fragment from the host's
 * stack. Financial accounts open in the secure browser activity and other accounts in the plain
 * one.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.activity.BrowserActivity;
import com.gardalio.mobile.android.activity.SecureBrowserActivity;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.bizdata.CategoryType;
import com.gardalio.mobile.android.models.AccountsAddPlayStatus;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tracking.Tracker;

public class ChooseAccountTypeFragment extends ChildStackFragment implements View.OnClickListener {


	@Override
	protected String getTrackingName() {
		return "Choose Account Type";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_choose_account_type, container, false);
		
		v.findViewById(R.id.btn_add_financial_account).setOnClickListener(this);

		v.findViewById(R.id.btn_add_other_account).setOnClickListener(this);
		
		// The string resource holds HTML markup, so it is converted to styled text instead of
		// showing its tags.
		Spanned helpText = Html.fromHtml(getString(R.string.add_account_text));

		TextView  helpView = (TextView)v.findViewById(R.id.account_type_help);
		helpView.setText(helpText);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Only the two add-account buttons use this listener; any other id falls to the default
		// branch and is ignored.
		switch (v.getId()) {
		case R.id.btn_add_financial_account:
			addFinancialAccount();
			break;
		case R.id.btn_add_other_account:
			addOtherAccount();
			break;
		default:
			break;
		}
	}

	private void addFinancialAccount() {
		Tracker.getInstance().trackFinancialAccountClick();
		Intent addBrowser = new Intent(getActivity(), SecureBrowserActivity.class);
		// The same config lookup is repeated by the web client when it matches loaded URLs to set
		// the category.
		String webUrl = UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_financial_account, true);
		launchAccountBrowser(addBrowser, getResources().getString(R.string.add_financial_account), webUrl, CategoryType.FINANCIAL.getValue());
	}

	private void addOtherAccount() {
		Tracker.getInstance().trackOtherAccountClick();
		Intent addBrowser = new Intent(getActivity(), BrowserActivity.class);
		String webUrl = UrlProvider.getInstance().getConfigString(R.string.partner_url_wsite_add_other_account, true);
		launchAccountBrowser(addBrowser, getResources().getString(R.string.add_other_account), webUrl, CategoryType.OTHER.getValue());
	}

	/**
	 * Extras use literal keys, so a receiver must read these exact four names; accountType carries
	 * the CategoryType integer, not the enum.
	 */
	private void launchAccountBrowser(Intent i, String loading, String webUrl, int type) {
		i.putExtra("loading", loading);
		i.putExtra("webUrl", webUrl);
		i.putExtra("accountType", type);
		i.putExtra("accountStatus", AccountsAddPlayStatus.RECORDING.getNumVal());
		// The activity is started before the fragment is popped, and the pop casts the host to
		// WSActivity, so any other host throws ClassCastException.
		startActivity(i);
		((WSActivity)getSherlockActivity()).popFragment();
	}

	@Override
	public void onPositiveClick(int dialogId, Bundle data) {}

	@Override
	public void onNegativeClick(int dialogId, Bundle data) {}

	@Override
	public void onNeutralClick(int dialogId, Bundle data) {}

	@Override
	public void onCancelled(int dialogId, Bundle data) {}

	// Use a zero-duration animation when the home tabs are not shown
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if(!((AbstractHomeActivity) getSherlockActivity()).showsHomeTabs()){
			Animation anim = new ZeroDurationAnimation(this);
			// A duration of 0 makes the enter or exit transition finish at once.
			anim.setDuration(0);
			return anim;
		} else {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}
}
