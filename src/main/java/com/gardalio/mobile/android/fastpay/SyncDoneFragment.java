/*
 * Summary screen shown after a sync. newInstance stores the local and remote counts, the remote
 * device name and a remote flag in the arguments. onCreateView reads them back to fill the
 * headline, the detail text and the local counts. It fills the remote section only when the flag
 * is set and hides that section otherwise. The host side creates it with the flag false and the
 * client side with true.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;

/**
 * SyncDoneFragment
 *
 */
public class SyncDoneFragment extends ChildStackFragment
{
   /**
    * The bundle keys written here must match the ones onCreateView reads. A fragment built any
    * other way has null arguments and fails in onCreateView.
    */
   public static SyncDoneFragment newInstance(int numLocalItems, int numLocalCards, int numRemoteItems, int numRemoteCards, String remoteDeviceName, boolean remoteSync) {
   	SyncDoneFragment fragment = new SyncDoneFragment();
   	Bundle args = new Bundle();
   	args.putInt("numLocalKey", numLocalItems);
   	args.putInt("numLocalCardKey", numLocalCards);
   	args.putInt("numRemoteKey", numRemoteItems);
   	args.putInt("numRemoteCardKey", numRemoteCards);
   	args.putString("remoteNameKey", remoteDeviceName);
   	args.putBoolean("showRemoteKey", remoteSync);
   	fragment.setArguments(args);
   	return fragment;
   }

   @Override
   protected String getTrackingName() {
   	return "Sync Done";
   }
   
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state){
    	View root = inf.inflate(R.layout.sync_done, null);
    	// Arguments set by newInstance are read here; without them b is null.
    	Bundle b = getArguments();
    	int numLocalItems = b.getInt("numLocalKey");
    	int numLocalCards = b.getInt("numLocalCardKey");
    	boolean remoteSync = b.getBoolean("showRemoteKey");
    	// Defaults to the generic second-device string; only a remote sync shows the stored name.
    	// With remoteSync false, both the headline and the details end in that generic text.
    	String remoteDeviceName = getString(R.string.sync_second_device);
    	if(remoteSync) {
    		remoteDeviceName = b.getString("remoteNameKey");
    	}

    	TextView detailText = (TextView)root.findViewById(R.id.details);

    	// Joined with no separator, so any spacing must come from the string resources.
    	detailText.setText(getString(R.string.sync_done_details) + remoteDeviceName);
    	TextView title = (TextView)root.findViewById(R.id.syncSuccessText);
    	title.setText(getString(R.string.sync_success) + remoteDeviceName);

    	detailText = (TextView)root.findViewById(R.id.localDetails);
    	// Each count is followed by a space and the label, for example 3 gives "3 " plus
    	// sync_accounts_added.
    	detailText.setText(numLocalItems + " " + getString(R.string.sync_accounts_added));

    	detailText = (TextView)root.findViewById(R.id.localCardDetails);
    	detailText.setText(numLocalCards + " " + getString(R.string.sync_cards_added));

    	Button button = (Button)root.findViewById(R.id.done);
    	button.setOnClickListener(new SyncDoneDismissListener(this));

    	if(remoteSync) {
    		// The remote counts are only read when remoteSync is true.
    		int numRemoteItems = b.getInt("numRemoteKey");;
    		int numRemoteCards = b.getInt("numRemoteCardKey");;
    		TextView deviceName = (TextView)root.findViewById(R.id.remoteName);
    		deviceName.setText(remoteDeviceName);
    		detailText = (TextView)root.findViewById(R.id.remoteDetails);
    		detailText.setText(numRemoteItems + " " + getString(R.string.sync_accounts_added));
    		
    		detailText = (TextView)root.findViewById(R.id.remoteCardDetails);
    		detailText.setText(numRemoteCards + " " + getString(R.string.sync_cards_added));
    	} else {
    		// Hides the whole remote-device block, so no remote counts appear on a local-only
    		// summary.
    		root.findViewById(R.id.remoteDevice).setVisibility(View.GONE);
    	}
    	return root;
    }
	
	@Override
	public void onPositiveClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle extras) {
	}
}
