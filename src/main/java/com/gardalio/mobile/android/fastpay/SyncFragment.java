/*
 * Host side of wireless sync, built with the local PIN in its arguments. While the discovery
 * switch is on, it runs DiscoveryManager discovery and a ServerSyncTask listening on port 52822.
 * Both stop when the switch turns off, on pause, on detach, or when the sync box opens the device
 * list. The switch starts checked, so onResume starts both again each time the screen returns.
 * handleEvent records the outcome: success opens the done screen, failure shows a retry dialog,
 * and a cancellation is only tracked.
 */
package com.gardalio.mobile.android.fastpay;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.EventHandler;
import com.gardalio.mobile.android.sync.DiscoveryManager;
import com.gardalio.mobile.android.items.ItemAction;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.ServerSyncTask;

/**
 * SyncFragment
 *
 */
public class SyncFragment extends ChildStackFragment implements CompoundButton.OnCheckedChangeListener, EventHandler
{

	/**
	 * Id of the retry dialog shown on failure, matched in onPositiveClick and onNegativeClick.
	 */
	private static final int TRY_SYNC_AGAIN_DIALOG = 12451;

	/**
	 * Same port number that SyncDeviceListFragment's client task connects to.
	 */
	private int syncPort = 52822;
	/**
	 * Each new task is created after stopPairing has cancelled the previous one.
	 */
	private ServerSyncTask pairingTask;
    /**
     * Package-visible so SyncBoxClickListener can stop discovery before leaving.
     */
    DiscoveryManager discoveryManager;
	private CompoundButton discoverySwitch;
	/**
	 * Last action passed to handleEvent; null until the first event arrives.
	 */
	private ItemAction syncResult;

	/**
	 * The PIN is stored in arguments under "LocalPin" so every new ServerSyncTask can read it again.
	 */
	public static SyncFragment newInstance(char[] PIN) {
	    // The PIN goes into the arguments under "LocalPin", where every ServerSyncTask start reads
	    // it.
	    SyncFragment fragment = new SyncFragment();
	    Bundle args = new Bundle();
	    args.putCharArray("LocalPin", PIN);
	    fragment.setArguments(args);
	    return fragment;
	}

    @Override
    protected String getTrackingName() {
    	return "Wireless Sync";
    }

	public ItemAction getSyncResult() {
		return syncResult;
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state){
		if (((WSActivity) getActivity()).getSupportActionBar() != null) {
			((WSActivity) getActivity()).getSupportActionBar().setTitle(R.string.sync);
		}
		// Obtained here because onResume and the switch handler use it.
		discoveryManager = DiscoveryManager.getInstance(WSApplication.getInstance());
		View root = inf.inflate(R.layout.sync_fragment, null);

    	TextView warning = ((TextView)root.findViewById(R.id.syncWarning));
    	warning.setMovementMethod(LinkMovementMethod.getInstance());
    	// Both messages are format strings with the partner app name filled in.
    	String warn1 = String.format(getString(R.string.sync_warning), getString(R.string.partner_app_name));
    	String clickHere = getString(R.string.click_here);
    	String warn2 =  String.format(getString(R.string.sync_details), getString(R.string.partner_app_name)) + " " + clickHere;
    	String warningText = warn1 + "\n\n" + warn2;
    	SpannableString linkedWarning = new SpannableString(warningText);
    	// The span runs from the first occurrence of clickHere to the end. warn2 ends with
    	// clickHere, so indexOf never returns -1, but a copy inside warn1 would make the link
    	// start there.
    	linkedWarning.setSpan(new DiscoveryLinkSpan(this), (warningText.indexOf(clickHere)), warningText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    	warning.setText(linkedWarning);

		discoverySwitch = (CompoundButton)root.findViewById(R.id.compat_check_switch);
		// The listener is attached after setChecked, so this initial check does not start
		// discovery; onResume does that.
		discoverySwitch.setChecked(true);
		((TextView)root.findViewById(R.id.discoveryText)).setText(getString(R.string.sync_discovery_on));
		discoverySwitch.setOnCheckedChangeListener(this);

		root.findViewById(R.id.syncBox).setOnClickListener(new SyncBoxClickListener(this));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the switch's "on" path except for the label: restarts discovery and replaces any
		// pairing task with a new one.
		if(discoverySwitch.isChecked()) {
			discoveryManager.startDiscovery();
			stopPairing();
			pairingTask = new ServerSyncTask(getActivity(), this, syncPort, getArguments().getCharArray("LocalPin"));
			pairingTask.executeOnExecutor(BackgroundTask.EXECUTOR);
		}
	}

	@Override
	public void onPause() {
		// Both discovery and the server task stop before super.onPause, whatever the switch state.
		discoveryManager.stopDiscovery();
		stopPairing();
		super.onPause();
	}

	@Override
	public void onDetach() {
		// onDetach can come before onCreateView has set discoveryManager, hence the null check.
		if (discoveryManager != null) {
			discoveryManager.stopDiscovery();
		}
		stopPairing();
		super.onDetach();
	}


	/**
	 * Cancels the current task if there is one; the reference is kept.
	 */
	final void stopPairing() {
		if(pairingTask != null) {
			pairingTask.cancel();
		}
	}

	@Override
	public void onPositiveClick(int dialogId, Bundle extras) {
		if(dialogId == TRY_SYNC_AGAIN_DIALOG) {
			// "Try again" runs the switch's "on" path directly without changing the switch,
			// restarting discovery and the server task.
			onCheckedChanged(discoverySwitch, true);
		}
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle extras) {
		if(dialogId == TRY_SYNC_AGAIN_DIALOG) {
			// "Cancel" closes the hosting activity.
			getActivity().finish();
		}
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle extras) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Needs the view, so this handler can only run after onCreateView.
		TextView discoveryText = (TextView)getView().findViewById(R.id.discoveryText);
		if(isChecked) {
			discoveryText.setText(getString(R.string.sync_discovery_on));
			discoveryManager.startDiscovery();
			stopPairing();
			pairingTask = new ServerSyncTask(getActivity(), this, syncPort, getArguments().getCharArray("LocalPin"));
			pairingTask.executeOnExecutor(BackgroundTask.EXECUTOR);
		} else {
			discoveryText.setText(getString(R.string.sync_discovery_off));
			discoveryManager.stopDiscovery();
			stopPairing();
		}
	}

	@Override
	public void handleEvent(ItemAction action, int localAccounts, int localCards, int remoteAccounts, int remoteCards, String remoteDevice) {
		// SUCCESS opens a done screen with the remote flag false, so it shows the generic device
		// name and hides the remote section. FAILURE shows the retry dialog with the device text
		// as its message. CANCELLED is only tracked and logged.
		syncResult = action;
		if(syncResult == ItemAction.SUCCESS) {
			Tracker.getInstance().trackSyncSucceeded();
			SyncDoneFragment done = SyncDoneFragment.newInstance(localAccounts, localCards, remoteAccounts, remoteCards, remoteDevice, false);
			((WSActivity)getActivity()).replaceFragmentNoBackStack(this, done, "SyncDoneFragment");
		} else if(syncResult == ItemAction.FAILURE) {
			Tracker.getInstance().trackSyncFailed();
			AppLog.logDebug("Error: Sync Failed");
			DialogHelper.showMessageWithFlagAndCode(getActivity(), getString(R.string.error_generic_title), remoteDevice, R.string.try_again, R.string.cancel, 0, 0, false, TRY_SYNC_AGAIN_DIALOG);
		} else if(syncResult == ItemAction.CANCELLED) {
			Tracker.getInstance().trackSyncCancelled();
			AppLog.logDebug("Error: Sync Cancelled");
		}
	}
}
