package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.ActivationActivity;
import com.gardalio.mobile.android.activity.CreatePinActivity;
import com.gardalio.mobile.android.activity.IntroActivity;
import com.gardalio.mobile.android.database.ActivationData;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheIntroOnFirstRun() {
		Activity screen = AppStart.launch();
		System.out.println(AppStart.describe(screen));
		assertEquals(IntroActivity.class, screen.getClass());

		assertEquals(ActivationActivity.class, signIn(screen).getClass());
		// The intro is seen once: the next start goes straight to activation.
		assertEquals(ActivationActivity.class, AppStart.launch().getClass());
	}

	@Test
	public void anActivatedUserSkipsTheIntro() {
		WSApplication app = (WSApplication) AppStart.install();
		app.setActivationData(new ActivationData(new Date(), app.getTokenGuid(), "PartnerApp"));
		assertEquals(CreatePinActivity.class, AppStart.launch().getClass());
	}

	/** Taps through the intro pages, which brings up the sign-in button, and taps it. */
	static Activity signIn(Activity intro) {
		View pager = intro.findViewById(R.id.viewpager);
		AppStart.tap(pager);
		AppStart.tap(pager);
		View signIn = intro.findViewById(R.id.signInButton);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		signIn.performClick();
		return AppStart.next();
	}
}
