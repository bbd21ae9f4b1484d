package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.CreditCardIntroActivity;

/**
 * A user's cards from the app's start, on the phone (its cards tab) and on the tablet (its home):
 * the demo slides.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	@Test
	public void theDemoSlidesOnThePhone() {
		seeTheDemo(cards(home()));
	}

	@Test
	@Config(qualifiers = "large")
	public void theDemoSlidesOnTheTablet() {
		seeTheDemo(cards(home()));
	}

	/** "More" on the card list, its "See demo" link, then the three slides and their arrows. */
	private static void seeTheDemo(View cards) {
		openLink((TextView) ((ViewGroup) cards.findViewById(R.id.expandingText)).getChildAt(1));
		openLink((TextView) cards.findViewById(R.id.demoText));
		Activity demo = AppStart.next();
		assertEquals(CreditCardIntroActivity.class, demo.getClass());
		ViewPager slides = (ViewPager) demo.findViewById(R.id.viewpager);
		assertEquals(3, slides.getAdapter().getCount());
		assertEquals(View.GONE, demo.findViewById(R.id.left_arrow).getVisibility());
		demo.findViewById(R.id.right_arrow).performClick();
		demo.findViewById(R.id.right_arrow).performClick();
		AppStart.idle();
		assertEquals(2, slides.getCurrentItem());
		assertEquals(View.GONE, demo.findViewById(R.id.right_arrow).getVisibility());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.left_arrow).getVisibility());
		demo.findViewById(R.id.close).performClick();
		assertTrue(demo.isFinishing());
	}

	/** A new user's home, from the launcher. */
	private static Activity home() {
		return AppStartTest.createPin(AppStartTest.activate(AppStartTest.signIn(AppStart.launch())));
	}

	/** The card list: the phone's cards tab, or its place on the tablet's home. */
	private static View cards(Activity home) {
		if (home instanceof com.gardalio.mobile.android.activity.HomeActivity) {
			ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
			bar.selectTab(bar.getTabAt(2));
			AppStart.idle();
			return home.findViewById(R.id.fragment_container);
		}
		return home.findViewById(R.id.fragment_cclist);
	}

	/** A tap on the text's link. */
	private static void openLink(TextView text) {
		Spanned spanned = (Spanned) text.getText();
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
		AppStart.idle();
	}
}
