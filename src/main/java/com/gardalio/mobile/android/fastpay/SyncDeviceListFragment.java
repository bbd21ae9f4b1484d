/*
 * Client side of wireless sync. Registered as a DiscoveryManager listener, it adds and removes
 * found devices through onAdd and onRemove, keeping the shared devices list and its
 * TextItemAdapter current. Tapping a device stores it in selectedDevice and opens
 * EnterPinActivity. A successful PIN result then starts a ClientSyncTask to that device on port
 * 52822. The task's outcome comes back through handleEvent, which opens the done screen, offers a
 * retry dialog, or only records a cancellation. Discovery is turned off when the fragment stops
 * and turned back on when it detaches.
 */
package com.gardalio.mobile.android.fastpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.activity.EnterPinActivity;
import com.gardalio.mobile.android.activity.WSActivity;
import com.gardalio.mobile.android.dialogs.DialogHelper;
import com.gardalio.mobile.android.interfaces.EventHandler;
import com.gardalio.mobile.android.interfaces.ItemListener;
import com.gardalio.mobile.android.items.BrowseItem;
import com.gardalio.mobile.android.sync.DiscoveryManager;
import com.gardalio.mobile.android.items.ItemAction;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.ClientSyncTask;

import java.util.ArrayList;

/**
 * SyncDeviceListFragment
 * 
 */
public class SyncDeviceListFragment extends ChildStackFragment implements AdapterView.OnItemClickListener, ItemListener, EventHandler
{

	/**
	 * Request code for the remote PIN entry and id of the retry dialog, matched in
	 * onActivityResult and the dialog callbacks.
	 */
	private static final int ENTER_REMOTE_PIN = 5142;
	private static final int TRY_SYNC_DIALOG = 12452;

	/**
	 * Package-visible so SyncCancelListener can cancel it; null until a PIN result starts the
	 * first task.
	 */
	ClientSyncTask syncTask;
	private DiscoveryManager discoveryManager;
	/**
	 * Devices found so far, filled by onAdd and emptied by onRemove; TextItemAdapter is built with
	 * this fragment.
	 */
	ArrayList<BrowseItem> devices = new ArrayList<BrowseItem>();
	/**
	 * Set by onItemClick and read in onActivityResult to address the ClientSyncTask.
	 */
	private BrowseItem selectedDevice = null;

	@Override
    protected String getTrackingName() {
    	return "Sync Device List";
    }
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state){
		View root = inf.inflate(R.layout.sync_list, null);
		TextView device = (TextView)root.findViewById(R.id.details);
		WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();

		// The header shows the "searching" text followed directly by the current Wi-Fi SSID.
		device.setText(getString(R.string.sync_searching_for_devices) + wi.getSSID());
		
		ListView listView = (ListView)root.findViewById(R.id.deviceList);
		// While the list is empty, the "empty" view is shown in its place.
		listView.setEmptyView(root.findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
		listView.setAdapter(new TextItemAdapter(this));
		
		View cancel = root.findViewById(R.id.cancel);
		cancel.setOnClickListener(new SyncCancelListener(this));
		
		// onResume uses this manager, so the view must be created before the fragment resumes.
		discoveryManager = DiscoveryManager.getInstance(WSApplication.getInstance());
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		discoveryManager.addListener(this);
	}
	
	@Override
	public void onStop() {
		// Discovery is switched off before super.onStop, and onDetach switches it back on.
		discoveryManager.setDiscoveryActive(false);
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		discoveryManager.setDiscoveryActive(true);
		if(syncTask != null) {
			syncTask.cancel();
		}
	}
	
	@Override
	public void onAdd(BrowseItem item) {
		// The item is stored even without a view; the header and adapter are only updated when one
		// exists.
		devices.add(item);
		if(getView() != null) {
			if(devices.size() > 0) {
				TextView device = (TextView)getView().findViewById(R.id.details);
				device.setText(getString(R.string.sync_list_details));
			}
			TextItemAdapter ad = (TextItemAdapter)((ListView)getView().findViewById(R.id.deviceList)).getAdapter();
			if(ad != null) {
				ad.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRemove(BrowseItem item) {
		// List.remove uses equals, so an item that was never added leaves the list unchanged.
		devices.remove(item);
		AppLog.logDebug("SyncListFragment", "Trying to remove device: " + item);
		if(getView() != null) {
			// Once the last device is gone, the header returns to the "searching" text and the
			// SSID.
			if(devices.size() == 0) {
				TextView device = (TextView)getView().findViewById(R.id.details);
				WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();
				device.setText(getString(R.string.sync_searching_for_devices) + wi.getSSID());
			}
			TextItemAdapter ad = (TextItemAdapter)((ListView)getView().findViewById(R.id.deviceList)).getAdapter();
			if(ad != null) {
				ad.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The clicked row's item is kept so the PIN result can be matched to this device.
		selectedDevice = (BrowseItem)parent.getItemAtPosition(pos);
		Intent launchEnterPin = new Intent(getActivity().getApplicationContext(), EnterPinActivity.class);
		launchEnterPin.putExtra("RemotePin", true);
		launchEnterPin.putExtra("RemoteName", selectedDevice.getName());
		// EnterPinActivity gets a flag that this is a remote PIN and the device name to show.
		startActivityForResult(launchEnterPin, ENTER_REMOTE_PIN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
	   super.onActivityResult(requestCode, result, data);
	   // Only the result code is checked. On RESULT_OK any earlier task is cancelled, and a new
	   // one connects to the selected device's address on port 52822 with the PIN from the
	   // "RemotePin" extra. Any other result does nothing.
	   if(result == Activity.RESULT_OK) {
		   if(syncTask != null) {
			   syncTask.cancel();
		   }
		   syncTask = new ClientSyncTask(getActivity(), this, selectedDevice.getName(), selectedDevice.getAddress(), 52822, data.getCharArrayExtra("RemotePin"));
		   // Runs on BackgroundTask's shared executor, not AsyncTask's default serial one.
		   syncTask.executeOnExecutor(BackgroundTask.EXECUTOR);
	   }
	 }

	@Override
	public void onPositiveClick(int dialogId, Bundle extras) {
		// "Try again" pops the back stack of this fragment's manager, leaving this list.
		if(dialogId == TRY_SYNC_DIALOG) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onNegativeClick(int dialogId, Bundle extras) {
		// "Cancel" pops the back stack and also finishes the hosting activity.
		if(dialogId == TRY_SYNC_DIALOG) {
			getFragmentManager().popBackStack();
			getActivity().finish();
		}
	}

	@Override
	public void onNeutralClick(int dialogId, Bundle extras) {
	}

	@Override
	public void onCancelled(int dialogId, Bundle extras) {
	}

	/**
	 * SUCCESS replaces this fragment with a done screen showing remote counts and is not added to
	 * the back stack. FAILURE cancels the task and shows a retry dialog with the device text as
	 * its message. CANCELLED only tracks and logs, and any other action is ignored.
	 */
	@Override
	public void handleEvent(ItemAction action, int localAccounts, int localCards, int remoteAccounts, int remoteCards, String remoteDevice) {
		if(action == ItemAction.SUCCESS) {
			Tracker.getInstance().trackSyncSucceeded();
			SyncDoneFragment done = SyncDoneFragment.newInstance(localAccounts, localCards, remoteAccounts, remoteCards, remoteDevice, true);
			((WSActivity)getActivity()).replaceFragmentNoBackStack(this, done, "SyncDoneFragment");
		} else if(action == ItemAction.FAILURE) {
			Tracker.getInstance().trackSyncFailed();
			AppLog.logDebug("Error: Sync Failed");
			if(syncTask != null) {
				syncTask.cancel();
			}
			DialogHelper.showMessageWithFlagAndCode(getActivity(), getString(R.string.error_generic_title), remoteDevice, R.string.try_again, R.string.cancel, 0, 0, false, TRY_SYNC_DIALOG);
		} else if(action == ItemAction.CANCELLED) {
			Tracker.getInstance().trackSyncCancelled();
			AppLog.logDebug("Error: Sync Cancelled");
		}
	}
}
