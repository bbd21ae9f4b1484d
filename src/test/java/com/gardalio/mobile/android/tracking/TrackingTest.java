/*
 * Robolectric tests of the app's tracking: the daily heartbeat alarm that launch and boot
 * schedule, the posts its broadcast sends, the log entry for an event, the enabled and stopped
 * states, and how a token answer sets the subscription flag. Posts go out on background threads to
 * WebServiceStandIn, which records each body by path; waitFor polls it while running the main
 * looper. Bodies are parsed with Gson and compared as JsonObjects against logData's expected tree,
 * so key order does not matter but array order does. LogData arrives as a JSON string inside the
 * body and is parsed a second time.
 */
package com.gardalio.mobile.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import com.aol.mobile.onepoint.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.stub.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Test
	public void splashSchedulesTheDailyHeartbeatWhoseBroadcastPostsAndChecksTheToken() throws Exception {
		AppStart.launchActivated();
		WSApplication app = WSApplication.getInstance();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals("com.gardalio.mobile.android.HEARTBEAT", shadowOf(alarm.operation).getSavedIntent().getAction());

		// Cleared just before firing, so only posts caused by this alarm are counted.
		WebServiceStandIn.clearPosts();
		alarms.fireAlarm(alarm);
		// The wait also covers the token check, whose result lands on the main thread only after
		// the posts.
		waitFor(() -> !WebServiceStandIn.posts("/tracking/heartbeat").isEmpty()
				&& !WebServiceStandIn.posts("/tracking/logdata").isEmpty() && !app.isCgpsSubscribed());

		JsonObject heartbeat = json(WebServiceStandIn.posts("/tracking/heartbeat").get(0));
		assertEquals(app.getTokenGuid(), heartbeat.get("TokenId").getAsString());
		// The heartbeat's key is the MAC with key type "3", and its tracking array holds the
		// device info alone.
		assertEquals(logData(app.getMacAddress(), "3", null), json(heartbeat.get("LogData").getAsString()));
		JsonObject opened = json(WebServiceStandIn.posts("/tracking/logdata").get(0));
		// The opened-app entry is keyed by the token with key type "1".
		assertEquals(logData(app.getTokenGuid(), "1", "{\"catid\":56,\"column\":[{\"id\":107,\"logvalue\":\"App Opened : Activated\"}]}"),
				json(opened.get("LogData").getAsString()));
		assertFalse(app.isCgpsSubscribed());
	}

	@Test
	public void bootCompletedSchedulesTheHeartbeat() {
		WSApplication app = WSApplication.getInstance();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the boot broadcast to its receiver before the alarm is read.
		AppStart.idle();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals("com.gardalio.mobile.android.HEARTBEAT", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	/** The log entry for an event: LogId from the MAC, LogType 1, LogData with the event's column and the device info. */
	@Test
	public void eventPostsItsLogData() throws Exception {
		WebServiceStandIn.start();
		WebServiceStandIn.clearPosts();
		WSApplication app = WSApplication.getInstance();
		((Tracker) Tracker.getInstance()).sendCountsLog(2, 1, 3);
		waitFor(() -> !WebServiceStandIn.posts("/tracking/logdata").isEmpty());

		JsonObject entry = json(WebServiceStandIn.posts("/tracking/logdata").get(0));
		assertTrue(entry.get("LogId").getAsString().startsWith(app.getMacAddress()));
		assertEquals(1, entry.get("LogType").getAsInt());
		assertEquals(logData(app.getTokenGuid(), "1", "{\"catid\":7,\"column\":[{\"id\":13,\"logvalue\":1},"
				+ "{\"id\":14,\"logvalue\":2},{\"id\":15,\"logvalue\":3}]}"), json(entry.get("LogData").getAsString()));
	}

	/** Posting stops after setEnabled(false), and from stopTracking() until the sync's outcome. */
	@Test
	public void disabledTrackingPostsNothing() throws Exception {
		WebServiceStandIn.start();
		WebServiceStandIn.clearPosts();
		TrackingService tracker = Tracker.getInstance();
		tracker.setEnabled(false);
		tracker.sendHeartbeat();
		tracker.trackFieldSearch();
		tracker.setEnabled(true);
		tracker.stopTracking();
		tracker.trackFieldSearch();
		tracker.trackSyncSucceeded();
		// Of everything called above, only the sync success may reach the server; the heartbeat
		// path must stay empty.
		waitFor(() -> !WebServiceStandIn.posts("/tracking/logdata").isEmpty());

		List<String> posts = WebServiceStandIn.posts("/tracking/logdata");
		assertEquals(1, posts.size());
		assertTrue(posts.get(0).contains("SyncSucceeded"));
		assertTrue(WebServiceStandIn.posts("/tracking/heartbeat").isEmpty());
	}

	/** A refused token is stored as not subscribed; a failed check leaves the stored status. */
	@Test
	public void tokenAnswerIsStoredAsTheSubscription() {
		WSApplication app = WSApplication.getInstance();
		TokenVerifyTask check = new TokenVerifyTask((Tracker) Tracker.getInstance());
		check.onPostExecute(null);
		// A fresh app counts as subscribed, so true here shows the null answer changed nothing.
		assertTrue(app.isCgpsSubscribed());
		check.onPostExecute("{\"valid\":false}");
		assertFalse(app.isCgpsSubscribed());
	}

	/** The LogData the tracker builds: partner, device type, key, and the event's node before the device info. */
	private static JsonObject logData(String key, String keyType, String event) {
		WSApplication app = WSApplication.getInstance();
		String mac = app.getMacAddress();
		String deviceInfo = "{\"catid\":100,\"column\":[{\"id\":27,\"logvalue\":\"" + app.getVersionName() + "\"},"
				+ "{\"id\":90,\"logvalue\":\"" + mac + "\"},{\"id\":91,\"logvalue\":\""
				+ Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + Build.MANUFACTURER + "\"}]}";
		// With a null event the tracking array holds only the device info; otherwise the event's
		// node comes first, followed by a comma.
		return json("{\"partnerid\":\"" + app.getString(R.string.partner_id) + "\",\"devicetypeid\":\"14\",\"key\":\"" + key
				+ "\",\"keytypeid\":\"" + keyType + "\",\"tracking\":[" + (event == null ? "" : event + ",") + deviceInfo + "]}");
	}

	private static JsonObject json(String text) {
		// Parsing both sides lets JsonObject equality ignore key order and spacing.
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** Waits up to ten seconds for the background posts, running the main looper between looks. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 looks × 50 ms make the ten seconds; each idle lets main-thread callbacks such as
		// onPostExecute run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppStart.idle();
		}
		// Fails the test if the condition is still false when the time runs out.
		assertTrue(done.getAsBoolean());
	}
}
