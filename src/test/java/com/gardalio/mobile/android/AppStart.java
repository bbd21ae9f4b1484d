package com.gardalio.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.database.ActivationData;
import com.gardalio.mobile.android.security.PinManager;
import com.gardalio.mobile.android.util.BackgroundTask;
import com.gardalio.stub.WebServiceStandIn;

/**
 * Starts the app as Android does: the manifest's launcher activity, then every activity the app
 * starts in turn, until a screen starts no other one and waits for the user.
 */
public final class AppStart {

	private AppStart() {
	}

	/** The application whose test the app's static state belongs to. */
	private static Application installed;

	/** Starts the app with its web service (the stand-in) running. */
	public static Activity launch() {
		// Started before the app, so the app's first requests reach it.
		WebServiceStandIn.start();
		Application app = install();
		return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the app as an activated user whose PIN was created. */
	public static Activity launchActivated() {
		// Installs first, so this data goes into the fresh app; launch() then calls install()
		// again, which returns at once.
		WSApplication app = (WSApplication) install();
		app.setActivationData(new ActivationData(new Date(), app.getTokenGuid(), "PartnerApp"));
		app.setPinCreated(true);
		return launch();
	}

	/**
	 * Once per test, a new install on the test's device: the app's singletons still hold the
	 * previous test's database and keys (all tests share one class loader), so they are dropped
	 * and the application's onCreate runs again on the fresh files. launch() calls it; a test that
	 * stores data before its first launch calls it first.
	 */
	public static Application install() {
		Application app = RuntimeEnvironment.getApplication();
		// Runs once per application instance; each test gets a new one.
		if (installed == app) {
			return app;
		}
		try {
			// The static fields are nulled so their owners create them again for this test's
			// files.
			clear("com.gardalio.mobile.android.dependencyinjection.InjectorHolder", "injector");
			clear("com.gardalio.mobile.android.database.DatabaseAccessObject", "dao");
			clear("com.gardalio.mobile.android.WSApplication", "tokenGuidData");
			clear("com.gardalio.mobile.android.bizdata.VaultKeyManager", "vaultKey");
			clear("com.gardalio.mobile.android.bizdata.VaultKeyManager", "sessionKey");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Run by hand because the application's first onCreate used the previous test's
		// singletons.
		app.onCreate();
		// The PIN manager's unlock time is kept in its final instance: a new install starts locked.
		PinManager.getInstance().setSession(false, null);
		// Set only after success, so a failed install is tried again next time.
		installed = app;
		return app;
	}

	private static void clear(String type, String name) throws ReflectiveOperationException {
		Field field = Class.forName(type).getDeclaredField(name);
		field.setAccessible(true);
		// A null target works only for static fields.
		field.set(null, null);
	}

	/** Starts the activity of the intent and follows the activities it starts. */
	private static Activity follow(Intent intent) {
		Activity screen = null;
		// Stops at the first activity that starts no other and returns it; a null intent returns
		// null.
		while (intent != null) {
			screen = start(intent);
			idle();
			// Taking the intent consumes it, so each started activity is followed once.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screen;
	}

	/** Follows the activities that the app has started since, after a tap for example. */
	public static Activity next() {
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The controllers of the started activities, which take them through their lifecycle. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user goes back from the screen on top to the one under it: the top one finishes and the
	 * one under it resumes, as Android does on return, after it gets the result that the top one
	 * set, if any (its data copied as the system parcels it at finish).
	 */
	public static void back(Activity top, Activity under) {
		// Finished first; a result set before finish is then read from the shadow.
		top.finish();
		int resultCode = shadowOf(top).getResultCode();
		Intent data = shadowOf(top).getResultIntent();
		if (data != null) {
			// A parcel round trip hands the screen below a copy, not the object the top screen
			// holds.
			Parcel parcel = Parcel.obtain();
			data.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			data = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		}
		controllers.get(top).pause().stop().destroy();
		controllers.get(under).pause();
		// A plain back with no result delivers nothing to the screen below.
		if (resultCode != Activity.RESULT_CANCELED || data != null) {
			shadowOf(under).receiveResult(top.getIntent(), resultCode, data);
		}
		controllers.get(under).resume();
		idle();
	}

	/**
	 * The device's configuration changes by the qualifiers ("+land": the user turns it): a screen
	 * whose manifest entry takes the change gets it, any other is made again from its saved state,
	 * as Android does. Returns the screen shown after.
	 */
	public static Activity reconfigure(Activity screen, String qualifiers) {
		// Removed before the change because the controller may then hold a new activity, which is
		// stored under its own key.
		ActivityController<? extends Activity> controller = controllers.remove(screen);
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/**
	 * Android stops the app's process while the screen is in the background and later starts the
	 * screen again from its saved state. Returns the new screen.
	 */
	public static Activity restore(Activity screen) {
		ActivityController<? extends Activity> controller = controllers.remove(screen);
		Bundle saved = new Bundle();
		// The state is saved before destroy, as the system does.
		controller.pause().stop().saveInstanceState(saved).destroy();
		ActivityController<? extends Activity> again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(saved);
		controllers.put(again.get(), again);
		idle();
		return again.get();
	}

	/** Android hands the running screen a new intent, as it does for a screen on top of its task. */
	public static void newIntent(Activity screen, Intent intent) {
		controllers.get(screen).newIntent(intent);
		idle();
	}

	/** The user leaves the app from the screen and comes back to it a few seconds later. */
	public static void leaveAndReturn(Activity screen) {
		controllers.get(screen).pause();
		idle();
		controllers.get(screen).resume();
		idle();
	}

	/** Lets the main looper run what is due within the next two seconds. */
	public static void idle() {
		// Moves the clock on two seconds, so delayed posts due in that window run; later ones stay
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Waits for the app's background tasks (BackgroundTask's pool, on real threads) and runs what
	 * they hand to the main looper, until neither has work left.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.threadPoolExecutor;
		// At most 600 rounds of about 50 ms, roughly 30 seconds, before giving up.
		for (int wait = 0; wait < 600; wait++) {
			boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			idle();
			// The pool is checked both before and after idle(), because the looper may hand new
			// work to the pool.
			if (quiet && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("The app's background tasks did not finish");
	}

	/** A finger's tap in the middle of the view, then the main looper runs. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, so it registers as a tap rather than a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The Enter key of a keyboard, pressed on the view, then the main looper runs. */
	public static void pressEnter(View view) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** The user picks the entry of the screen's options menu. */
	public static void menu(Activity screen, int entry) {
		// Returns false when the options menu has no item with that id.
		if (!screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, entry, 0)) {
			throw new IllegalStateException("The options menu has no such entry");
		}
		idle();
	}

	/** The message of the app's dialog open on top of the screen, which its OK button then closes. */
	public static String closeDialog() {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new IllegalStateException("No dialog is open");
		}
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		dialog.findViewById(R.id.button3).performClick();
		idle();
		return message;
	}

	/** The screen's activity and the texts and buttons shown on it, then on its open dialogs. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		if (screen.getTitle() != null) {
			out.append("  title: ").append(screen.getTitle()).append('\n');
		}
		describe(screen.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs that are still showing and owned by this screen.
			if (dialog.isShowing() && dialog.getOwnerActivity() == screen) {
				out.append(" Dialog:\n");
				describe(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Button extends TextView, so buttons are found here and marked.
			out.append(view instanceof Button ? "  [button] " : "  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
