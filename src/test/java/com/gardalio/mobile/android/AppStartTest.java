package com.gardalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.activity.AbstractHomeActivity;
import com.gardalio.mobile.android.activity.ActivationActivity;
import com.gardalio.mobile.android.activity.CreatePinActivity;
import com.gardalio.mobile.android.activity.HomeActivity;
import com.gardalio.mobile.android.activity.IntroActivity;
import com.gardalio.mobile.android.database.ActivationData;
import com.gardalio.mobile.android.fastpay.CreditCardListFragment;
import com.gardalio.mobile.android.fastpay.PartnerAccountFragment;
import com.gardalio.mobile.android.fastpay.PartnerServicesPage;
import com.gardalio.mobile.android.tablet.fragment.HomeFragment;

/**
 * A new user's first run from the launcher, one step a job: intro, activation with the
 * web-service stand-in, master PIN, then home on the phone and on the tablet, where the next start
 * goes straight back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The keys in digit order: KEYS[d] is the key for digit d, so the order must stay button0 to
	 * button9.
	 */
	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	@Test
	public void launcherShowsTheIntroOnFirstRun() {
		Activity screen = AppStart.launch();
		System.out.println(AppStart.describe(screen));
		assertEquals(IntroActivity.class, screen.getClass());

		// The intro leads to activation. The second launch below shows that the intro is then
		// marked as seen.
		assertEquals(ActivationActivity.class, signIn(screen).getClass());
		// The intro is seen once: the next start goes straight to activation.
		assertEquals(ActivationActivity.class, AppStart.launch().getClass());
	}

	@Test
	public void anActivatedUserSkipsTheIntro() {
		// An activation stored before the first launch, under the app's own token, counts as a
		// finished activation. The launch skips the intro and activation and asks for a PIN, since
		// none exists yet.
		WSApplication app = (WSApplication) AppStart.install();
		app.setActivationData(new ActivationData(new Date(), app.getTokenGuid(), "PartnerApp"));
		assertEquals(CreatePinActivity.class, AppStart.launch().getClass());
	}

	@Test
	public void activationGoesOnToPinCreation() {
		Activity screen = activate(signIn(AppStart.launch()));
		assertEquals(CreatePinActivity.class, screen.getClass());
		// Submitting the form must also leave the activation stored, not only move to the next
		// screen.
		assertTrue(WSApplication.getInstance().hasActivation());
	}

	@Test
	public void aNewUserGetsHomeWithItsTabsOnThePhone() {
		Activity home = home();
		assertEquals(HomeActivity.class, home.getClass());
		ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
		// The phone has four tabs, numbered from 0. Tab 2 opens the browser that FastpayTest uses.
		assertEquals(4, bar.getTabCount());
		assertEquals("Home", bar.getTabAt(0).getText());
		assertTrue(shown(home) instanceof PartnerAccountFragment);
		bar.selectTab(bar.getTabAt(1));
		// The fragment is read only after idling, so that the tab switch has taken effect.
		AppStart.idle();
		assertEquals("Services", bar.getTabAt(1).getText());
		assertTrue(shown(home) instanceof PartnerServicesPage);
		bar.selectTab(bar.getTabAt(3));
		AppStart.idle();
		assertEquals("Credit Cards", bar.getTabAt(3).getText());
		assertTrue(shown(home) instanceof CreditCardListFragment);

		// Once a PIN exists, a new launch goes straight to home.
		assertEquals(HomeActivity.class, AppStart.launch().getClass());
	}

	@Test
	@Config(qualifiers = "large")
	public void aNewUserGetsTheTabletHomeWithItsVerticalTabs() {
		Activity home = home();
		// The tablet's home has the same simple name as the phone's, so it is named in full.
		assertEquals(com.gardalio.mobile.android.tablet.activity.HomeActivity.class, home.getClass());
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_button_holder);
		// The tablet has three vertical tabs, where the phone has four.
		assertEquals(3, tabs.getChildCount());
		assertTrue(shown(home) instanceof HomeFragment);
		tabs.getChildAt(1).performClick();
		AppStart.idle();
		assertTrue(shown(home) instanceof PartnerServicesPage);
		// The footer is shown only after the overflow button is tapped.
		AppStart.tap(home.findViewById(R.id.overflow));
		ViewGroup footer = (ViewGroup) home.findViewById(R.id.tab_button_footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(3, footer.getChildCount());
		// A new intent with no extras leaves home as it is.
		AppStart.newIntent(home, AbstractHomeActivity.createHomeIntent());
		// The Services page chosen above is still shown.
		assertTrue(shown(home) instanceof PartnerServicesPage);

		assertEquals(com.gardalio.mobile.android.tablet.activity.HomeActivity.class, AppStart.launch().getClass());
	}

	/** Taps through the intro pages, which brings up the sign-in button, and taps it. */
	public static Activity signIn(Activity intro) {
		// Two taps on the pager reach the last intro page, where the sign-in button becomes
		// visible. If the number of pages changes, the visibility check below fails.
		View pager = intro.findViewById(R.id.viewpager);
		AppStart.tap(pager);
		AppStart.tap(pager);
		View signIn = intro.findViewById(R.id.signInButton);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		signIn.performClick();
		return AppStart.next();
	}

	/** Signs in with an email address and confirmation code that the stand-in accepts. */
	public static Activity activate(Activity activation) {
		((EditText) activation.findViewById(R.id.username)).setText("ann@example.com");
		((EditText) activation.findViewById(R.id.password)).setText("123456");
		activation.findViewById(R.id.submit_button).performClick();
		// Settled before next(), so the screen returned is the one started after the sign-in
		// answers.
		AppStart.settle();
		return AppStart.next();
	}

	/** A new user's first run, from the launcher to home. */
	public static Activity home() {
		return createPin(activate(signIn(AppStart.launch())));
	}

	/** Enters and confirms a PIN on the PIN pad, creates it and closes the dialog that says so. */
	public static Activity createPin(Activity pinCreation) {
		// "1357" is also the PIN that CardsTest.unlock types, so changing it here breaks those
		// tests.
		return createPin(pinCreation, "1357");
	}

	public static Activity createPin(Activity pinCreation, String pin) {
		// The same digits are typed twice: first into the PIN field, then, after the confirm field
		// is tapped, into the confirmation.
		type(pinCreation, pin);
		AppStart.tap(pinCreation.findViewById(R.id.confirm_pin));
		type(pinCreation, pin);
		pinCreation.findViewById(R.id.create_pin_button).performClick();
		AppStart.settle();
		// The dialog that confirms PIN creation is closed before the next screen is taken.
		AppStart.closeDialog();
		return AppStart.next();
	}

	/** Taps the digits on the PIN pad of the screen. */
	public static void type(Activity screen, String digits) {
		for (char digit : digits.toCharArray()) {
			// Here '7' - '0' is 7, so "1357" taps button1, button3, button5 and button7. Any
			// character outside '0' to '9' throws ArrayIndexOutOfBoundsException.
			screen.findViewById(KEYS[digit - '0']).performClick();
		}
	}

	private static Object shown(Activity screen) {
		// This returns null when the container holds no fragment, and an instanceof check on null
		// is false.
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
