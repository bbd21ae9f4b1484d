/*
 * Keeps a daily usage heartbeat going. After a boot it schedules a repeating alarm whose
 * PendingIntent broadcasts the heartbeat action back to this receiver. On that broadcast it asks
 * the tracking service for a heartbeat and an app-opened log, and it adds a token check when the
 * install is activated.
 */
package com.gardalio.mobile.android.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.util.AppLog;

/**
 * Tracking this app's usage from time to time
 */
public class Heartbeat extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			scheduleHeartbeat(context);
		} else if (intent.getAction().equals("com.gardalio.mobile.android.HEARTBEAT")) {
			sendHeartbeatLogs();
		}
	}

	private void sendHeartbeatLogs() {
		Tracker.getInstance().sendHeartbeat();
		Tracker.getInstance().trackAppOpened();

		if(WSApplication.getInstance().hasActivation())
			Tracker.getInstance().verifyToken();
	}

	public static PendingIntent createHeartbeatIntent(Context context) {
		// Request code 0 and the fixed action make every call yield the same PendingIntent, which
		// is what lets scheduleHeartbeat cancel an earlier alarm.
		return PendingIntent.getBroadcast(context, 0,
				new Intent("com.gardalio.mobile.android.HEARTBEAT"),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void scheduleHeartbeat(Context context) {
		AppLog.logDebug("AppTest", "alarm");
		PendingIntent intent = createHeartbeatIntent(context);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first drops any alarm already set for this PendingIntent, so calling this
		// again leaves a single schedule.
		alarmMgr.cancel(intent);
		// Fires at once, then every 86,400,000 ms (one day) of elapsed time; ELAPSED_REALTIME
		// alarms do not wake a sleeping device.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 24 * 60 * 60 * 1000L, intent);
	}
}
