/*
 * Runs this process's tablet sync screen against a peer that it finds through network service
 * discovery. The first test starts OtherDevice as a separate process, waits for it to print ready,
 * fills this vault, syncs, and then reads the other side's vault and screen from the lines it
 * prints; finally it stops the process whatever the outcome. The second test plays the peer inside
 * this process with a ServerSyncTask and a hand-made NSD announcement, using a PIN different from
 * the one entered, and expects both sides to report the decrypt error.
 */
package com.gardalio.mobile.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.MasterPinTest;
import com.gardalio.mobile.android.fastpay.SyncDoneFragment;
import com.gardalio.mobile.android.items.BrowseItem;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.mobile.android.util.ServerSyncTask;

/**
 * Sync from the tablet footer with the other device, a second process of the app on this machine
 * ({@link OtherDevice}): both vaults end with the accounts and cards of both.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	@Config(qualifiers = "large")
	public void syncWithTheOtherDeviceJoinsBothVaults() throws Exception {
		// The process starts first and is awaited only once this home is up, so the two first runs
		// overlap.
		OtherDevice other = OtherDevice.start();
		try {
			Activity home = AppStartTest.home();
			// The wait allows up to 240 seconds for the other device's first run and saves; a line
			// of ended or timed out fails here.
			assertEquals("ready", other.next(240));
			Activity sync = OtherDevice.openSync(home, "1357");
			// First Bank has database id 1001 here as on the other device, and the merged vault
			// below lists it once; Mail and the Visa card exist only on this side.
			OtherDevice.saveAccount(1001, "First Bank", "https://bank.example.com/signin", "ann", "bank-pass");
			OtherDevice.saveAccount(0, "Mail", "https://mail.example.com/login", "ann", "mail-pass");
			OtherDevice.saveCard("Visa", "4111111111111111");
			CompoundButton discovery = (CompoundButton) sync.findViewById(R.id.compat_check_switch);
			// Two clicks switch discovery off and back on, so the device is visible again before
			// the sync begins.
			discovery.performClick();
			assertEquals("This device is hidden from other devices", text(sync, R.id.discoveryText));
			discovery.performClick();
			assertEquals("This device can be found by other devices", text(sync, R.id.discoveryText));

			AppStart.tap(sync.findViewById(R.id.syncBox));
			ListView devices = (ListView) sync.findViewById(R.id.deviceList);
			// The loop polls up to 50 times at 100 ms, about five seconds, idling the main looper
			// so that discovery callbacks can fill the list.
			for (int wait = 0; wait < 50 && devices.getCount() == 0; wait++) {
				Thread.sleep(100);
				AppStart.idle();
			}
			assertEquals("robolectric", ((BrowseItem) devices.getItemAtPosition(0)).getName());
			shadowOf(devices).performItemClick(0);
			// Pairing asks for the other device's PIN, which is typed on a PIN screen like this
			// device's own.
			OtherDevice.enterPin(sync, OtherDevice.PIN);
			AppStart.settle();

			assertTrue(OtherDevice.shown(sync) instanceof SyncDoneFragment);
			String screen = AppStart.describe(sync);
			System.out.println(screen);
			assertTrue(screen, screen.contains("Synced with robolectric"));
			// Splitting on a pattern gives one more piece than there are matches, so subtracting 1
			// counts the four added lines.
			assertEquals(4, screen.split("  1 (accounts|cards) added").length - 1);
			assertEquals("accounts [First Bank, Mail, Shop] cards [Travel, Visa]", OtherDevice.vault());
			// The other side prints its vault once its sync is done, and it must equal this vault;
			// its next line is its screen with newlines turned into bars.
			assertEquals(OtherDevice.vault(), other.next(60));
			String otherScreen = other.next(10);
			assertTrue(otherScreen, otherScreen.contains("1 accounts added|  1 cards added"));
		} finally {
			other.stop();
		}
	}

	/**
	 * A wrong PIN for the other device (here the app's ServerSyncTask in this process, with the
	 * PIN 1357, announced as "Other tablet") is refused with the decrypt error, and nothing is saved.
	 */
	@Test
	@Config(qualifiers = "large")
	public void aWrongPinOfTheOtherDeviceIsRefused() throws Exception {
		// On a fresh install the sync screen asks for a PIN at once; its result is handed back
		// directly with 2468 under WantPin, without running the PIN screen.
		Application app = AppStart.install();
		Activity sync = AppStart.start(new Intent(app, com.gardalio.mobile.android.tablet.activity.SyncActivity.class));
		Intent pinRequest = shadowOf(app).getNextStartedActivity();
		shadowOf(sync).receiveResult(pinRequest, Activity.RESULT_OK, new Intent().putExtra("WantPin", "2468".toCharArray()));
		AppStart.idle();
		AppStart.tap(sync.findViewById(R.id.syncBox));

		final List<String> otherDevice = new ArrayList<String>();
		// The listener records each callback as action then message, and the task listens on the
		// same port that is announced below, using 1357.
		ServerSyncTask server = new ServerSyncTask(sync, (action, a, b, c, d, message) -> otherDevice.add(action + " " + message),
				52822, "1357".toCharArray());
		server.executeOnExecutor(BackgroundTask.EXECUTOR);
		// Announcing only after the socket is bound keeps the client from connecting before
		// anything listens.
		awaitListening(server);
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("Other tablet");
		service.setServiceType("_gardaliosync._tcp");
		service.setPort(52822);
		NsdManager nsd = (NsdManager) app.getSystemService(Context.NSD_SERVICE);
		NsdManager.RegistrationListener announcement = new Announcement();
		nsd.registerService(service, NsdManager.PROTOCOL_DNS_SD, announcement);
		try {
			ListView devices = (ListView) sync.findViewById(R.id.deviceList);
			for (int wait = 0; wait < 50 && devices.getCount() == 0; wait++) {
				Thread.sleep(100);
				AppStart.idle();
			}
			// The only device listed is the announcement; entering 2468 for it while the server
			// uses 1357 makes decryption fail on both sides.
			shadowOf(devices).performItemClick(0);
			OtherDevice.enterPin(sync, "2468");
			AppStart.settle();
		} finally {
			// Unregistering in finally keeps the announcement from outliving the test, even when
			// it fails.
			nsd.unregisterService(announcement);
		}

		String screen = AppStart.describe(sync);
		assertTrue(screen, screen.contains("The data from Other tablet could not be decrypted. Check that both devices use the same PIN."));
		assertEquals("[FAILURE The data from this device could not be decrypted. Check that both devices use the same PIN.]", otherDevice.toString());
		// The failed sync leaves this vault with no accounts and no cards.
		assertEquals("accounts [] cards []", OtherDevice.vault());
	}

	/**
	 * Waits until the server task listens (its server socket is set once bound), so that the device
	 * is announced only when a connection can reach it, however late a busy pool starts the task;
	 * nothing connects here, so the task's one accept stays for the client.
	 */
	private static void awaitListening(ServerSyncTask server) throws Exception {
		// The private field is read by reflection, so renaming serverSocket breaks this with
		// NoSuchFieldException.
		Field socket = ServerSyncTask.class.getDeclaredField("serverSocket");
		socket.setAccessible(true);
		// The lambda cannot throw checked exceptions, so IllegalAccessException is rethrown as an
		// AssertionError.
		MasterPinTest.waitFor(() -> {
			try {
				return socket.get(server) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The other device's announcement; its outcome is not needed here. */
	private static class Announcement implements NsdManager.RegistrationListener {
		/**
		 * Each callback is empty; a failed registration shows only as an empty device list, where
		 * clicking item 0 then fails.
		 */
		@Override
		public void onServiceRegistered(NsdServiceInfo service) {
		}

		@Override
		public void onRegistrationFailed(NsdServiceInfo service, int errorCode) {
		}

		@Override
		public void onServiceUnregistered(NsdServiceInfo service) {
		}

		@Override
		public void onUnregistrationFailed(NsdServiceInfo service, int errorCode) {
		}
	}
}
