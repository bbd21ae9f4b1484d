package com.gardalio.mobile.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.bizdata.LoginElementData;
import com.gardalio.mobile.android.bizdata.LoginPageData;
import com.gardalio.mobile.android.fastpay.SyncDoneFragment;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.stub.WebServiceStandIn;

/**
 * The other device of a sync: a second process of the app on this machine, with its own install,
 * vault and PIN ({@link #PIN}), which tests start with {@link #start()}. There it goes through the
 * first run (with the web-service stand-in of the starting test), opens sync from the tablet footer
 * and enters its PIN, so that its SyncFragment announces it and its ServerSyncTask waits; it saves
 * the First Bank and Shop accounts and the Travel card, prints "ready", and once its sync is done prints its vault
 * and its screen, then ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDevice {

	public static final String PIN = "2468";
	private static final String PREFIX = "OtherDevice: ";

	private Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	/** Starts the other device's process, with this JVM's class path, Robolectric and stand-in settings. */
	public static OtherDevice start() throws IOException {
		WebServiceStandIn.start();
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		// Surefire's test class path when run under it, else this JVM's, so the child finds the
		// test classes.
		command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
			String name = property.getKey().toString();
			// Only string properties with these prefixes pass on, so the child gets the same
			// Robolectric, SSL and web-service settings.
			if (property.getValue() instanceof String
					&& (name.startsWith("robolectric.") || name.startsWith("javax.net.ssl.") || name.startsWith("webservice-standin."))) {
				command.add("-D" + name + "=" + property.getValue());
			}
		}
		// JUnitCore runs this class in the child, so its serve test plays the other device.
		command.add(JUnitCore.class.getName());
		command.add(OtherDevice.class.getName());
		final OtherDevice device = new OtherDevice();
		// stderr is merged into stdout, so one reader drains both and the child cannot block on a
		// full pipe.
		device.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(device.process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					// Only prefixed lines are messages for the test; the rest is echoed as the
					// child's log.
					if (line.startsWith(PREFIX)) {
						device.lines.add(line.substring(PREFIX.length()));
					} else {
						System.out.println("[other device] " + line);
					}
				}
			} catch (IOException e) {
				// the process ended
			}
			// "ended" is queued once the output closes, so next() answers it instead of waiting
			// out its timeout.
			device.lines.add("ended");
		});
		// As a daemon thread, the reader does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return device;
	}

	/** The next line that the other device prints, waiting up to the given seconds. */
	public String next(int seconds) throws InterruptedException {
		String line = lines.poll(seconds, TimeUnit.SECONDS);
		// A timeout answers "timed out" instead of null, so a failing assertEquals shows it.
		return line == null ? "timed out" : line;
	}

	public void stop() {
		process.destroyForcibly();
	}

	/** Runs in the other device's process. */
	@Test
	@Config(qualifiers = "large")
	public void serve() throws InterruptedException {
		// First run: sign in, activate, then create this device's PIN.
		Activity home = AppStartTest.createPin(AppStartTest.activate(AppStartTest.signIn(AppStart.launch())), PIN);
		// Sync opens before the vault is filled; entering the PIN announces the device, and its
		// ServerSyncTask waits.
		Activity sync = openSync(home, PIN);
		saveAccount(1001, "First Bank", "https://bank.example.com/signin", "ann", "bank-pass");
		saveAccount(0, "Shop", "https://shop.example.com/login", "ann", "shop-pass");
		saveCard("Travel", "5500000000000004");
		// "ready" tells the starting test it may open its own sync.
		System.out.println(PREFIX + "ready");
		// Up to 3000 waits of 100 ms, five minutes, for the done screen, running the main looper
		// between.
		for (int wait = 0; wait < 3000 && !(shown(sync) instanceof SyncDoneFragment); wait++) {
			Thread.sleep(100);
			AppStart.idle();
		}
		System.out.println(PREFIX + vault());
		// Newlines become '|' so that the screen arrives as one line.
		System.out.println(PREFIX + AppStart.describe(sync).replace('\n', '|'));
	}

	/** The tablet footer's sync, then the device's own PIN: the sync screen, unlocked. */
	public static Activity openSync(Activity home, String pin) throws InterruptedException {
		AppStart.tap(home.findViewById(R.id.overflow));
		((ViewGroup) home.findViewById(R.id.tab_button_footer)).getChildAt(1).performClick();
		AppStart.idle();
		// The footer only records the sync intent, so the activity is started here from it.
		Activity sync = AppStart.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppStart.idle();
		enterPin(sync, pin);
		return sync;
	}

	/**
	 * Enters the PIN on the PIN screen that the screen has just asked for, and hands the PIN
	 * screen's result back to it, as Android does when the PIN screen finishes.
	 */
	public static void enterPin(Activity screen, String digits) throws InterruptedException {
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity pin = AppStart.start(request);
		AppStartTest.type(pin, digits);
		pin.findViewById(R.id.create_pin_button).performClick();
		// not AppStart.settle(): a sync task may be waiting on the pool all along
		for (int wait = 0; wait < 600 && !pin.isFinishing(); wait++) {
			Thread.sleep(50);
			AppStart.idle();
		}
		assertTrue(pin.isFinishing());
		// receiveResult finds the request code by the intent the screen started, so that same
		// intent is passed.
		shadowOf(screen).receiveResult(request, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		AppStart.idle();
	}

	public static void saveAccount(int databaseId, String name, String url, String user, String password) {
		// saveAccount answers 0 when the save succeeds.
		assertEquals(0, AccountManager.getInstance().saveAccount(account(databaseId, name, url, user, password),
				PinManager.getInstance().getSessionKey()));
	}

	public static void saveCard(String description, String number) {
		assertEquals(0, CreditCardManager.getInstance().saveCard(card(description, number), PinManager.getInstance().getSessionKey()));
	}

	/** An account as the browser's recording makes one: a sign-in page with a user name and a password field. */
	public static AccountSecureData account(int databaseId, String name, String url, String user, String password) {
		LoginPageData page = new LoginPageData();
		// A text and a password field, each found by its input type.
		for (String type : new String[] { "text", "password" }) {
			LoginElementData field = new LoginElementData();
			field.setInputType(type);
			field.setXPath("//input[@type='" + type + "']");
			page.addLoginElement(field);
		}
		ArrayList<LoginPageData> pages = new ArrayList<LoginPageData>();
		pages.add(page);
		return new AccountSecureData(databaseId, url, name, null, pages, user.toCharArray(), password.toCharArray());
	}

	public static CreditCardSecureData card(String description, String number) {
		return new CreditCardSecureData(description, "Visa", "Ann Example", number.toCharArray(), "123".toCharArray(),
				"03", "2030", "ann@example.com", "5550100", "Ann", "Example", "1 Main St", "", "Springfield", "IL", "62701", true,
				"Ann", "Example", "1 Main St", "", "Springfield", "IL", "62701");
	}

	/** The names of the vault's accounts and cards, sorted: "accounts [..] cards [..]". */
	public static String vault() {
		// TreeSets sort the names, so both devices print the same line whatever the stored order;
		// equal names count once.
		TreeSet<String> accounts = new TreeSet<String>();
		for (AccountSecureData account : AccountManager.getInstance().getAllAccounts()) {
			accounts.add(account.getName());
		}
		TreeSet<String> cards = new TreeSet<String>();
		for (CreditCardSecureData card : CreditCardManager.getInstance().getAllCards()) {
			cards.add(card.getDescription());
		}
		return "accounts " + accounts + " cards " + cards;
	}

	public static Object shown(Activity screen) {
		// The fragment in the container is the step the screen currently shows.
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
