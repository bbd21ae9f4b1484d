package com.gardalio.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.gardalio.stub.WebServiceStandIn;

/**
 * Starts the app as Android does: the manifest's launcher activity, then every activity the app
 * starts in turn, until a screen starts no other one and waits for the user.
 */
public final class AppStart {

	private AppStart() {
	}

	/** Starts the app with its web service (the stand-in) running. */
	public static Activity launch() {
		WebServiceStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity of the intent and follows the activities it starts. */
	public static Activity follow(Intent intent) {
		Activity screen = null;
		while (intent != null) {
			screen = start(intent);
			idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screen;
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run what is due within the next two seconds. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The screen's activity and the texts and buttons shown on it. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		if (screen.getTitle() != null) {
			out.append("  title: ").append(screen.getTitle()).append('\n');
		}
		describe(screen.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view instanceof Button ? "  [button] " : "  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
