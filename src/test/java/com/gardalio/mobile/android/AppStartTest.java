package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gardalio.mobile.android.activity.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheIntroOnFirstRun() {
		Activity screen = AppStart.launch();
		System.out.println(AppStart.describe(screen));
		assertEquals(IntroActivity.class, screen.getClass());
	}
}
