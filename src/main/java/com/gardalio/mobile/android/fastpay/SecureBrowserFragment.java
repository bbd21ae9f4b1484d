/*
 * Browser fragment that reworks the base class's header after it is inflated. setUpSecureHeader
 * hides the address container, moves the stop button out of it into the header next to the
 * creditCard view, and places a lock image in the header's center. It relies on the base layout
 * containing the stopRefresh, addressContainer, header and creditCard ids.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aol.mobile.onepoint.R;

public class SecureBrowserFragment extends BrowserFragment {
	
	public SecureBrowserFragment()
	{
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setUpSecureHeader(v);
		return v;
	}
		
	// hides the address bar and shows the stop button and a lock icon in the header
	private void setUpSecureHeader(View v) {
		// remove stop button
		ImageButton stopButton = (ImageButton)v.findViewById(R.id.stopRefresh);
		ViewGroup container = (ViewGroup)v.findViewById(R.id.addressContainer);	// address bar
		// The button must be detached from the address bar before it can be added to the header.
		container.removeView(stopButton);
		container.setVisibility(View.GONE);
		
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.header);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placed to the left of the creditCard view, vertically centered, with a 5 px right
		// margin.
		rlp.addRule(RelativeLayout.LEFT_OF, R.id.creditCard);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.rightMargin = 5;
		// addView throws if the view still has a parent, hence the check.
		if (stopButton.getParent() ==  null) {
			rl.addView(stopButton, rlp);
		}
		
		// insert a lock icon
		ImageView lock = new ImageView(this.getActivity().getApplicationContext());
		lock.setImageResource(R.drawable.lock);
		rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The lock is built with the application context and centered in the header.
		rl.addView(lock, rlp);
	}
	@Override
	protected String getTrackingName() {
		return "Secure Browser";
	}
}
