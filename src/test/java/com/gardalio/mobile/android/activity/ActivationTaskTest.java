/*
 * Checks how the activation screen handles the service's answers and its help links. Each test
 * reaches the screen by launching the app and going through AppStartTest.signIn. One test submits
 * the form with only a password. Another calls ActivationTask.handleLogonResult directly with
 * hand-made answers: JSON marked not valid with a message, null, and text that is not JSON. The
 * last reads the first clickable span in each help text and checks the view intent it starts.
 */
package com.gardalio.mobile.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.AppStartTest;
import com.gardalio.mobile.android.WSApplication;

/**
 * The activation screen's answers: a refused sign-in (here an empty email) shows the service's
 * error, an answer with only a message shows it and empties the fields, no answer or an unreadable
 * one shows the app's own failure message; and its help links open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTaskTest {

	private ActivationActivity screen;

	@Before
	public void openActivation() {
		// signIn returns whatever screen it reached; the cast fails here if that is not the
		// activation screen.
		screen = (ActivationActivity) AppStartTest.signIn(AppStart.launch());
	}

	@Test
	public void anEmptyEmailIsRefusedWithTheServicesError() {
		((EditText) screen.findViewById(R.id.password)).setText("123456");
		screen.findViewById(R.id.submit_button).performClick();
		AppStart.settle();

		// The refusal must come back as this dialog text, the typed code must stay in its field,
		// and no activation may be stored.
		assertEquals("The email address or confirmation code is not valid.", AppStart.closeDialog());
		assertEquals("123456", ((EditText) screen.findViewById(R.id.password)).getText().toString());
		assertFalse(WSApplication.getInstance().hasActivation());
		// Nothing else may start after a refusal.
		assertSame(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void otherAnswersShowTheirMessage() {
		// The task is built around the open screen so its dialogs and field changes land there,
		// with no request sent.
		ActivationTask task = new ActivationTask(screen);
		((EditText) screen.findViewById(R.id.username)).setText("ann@example.com");
		task.handleLogonResult("{\"valid\":false,\"message\":\"This code has expired.\"}");
		assertEquals("This code has expired.", AppStart.closeDialog());
		// A message-only answer empties the email field that was set just before.
		assertEquals("", ((EditText) screen.findViewById(R.id.username)).getText().toString());

		// Both null and "<html>" must fall back to the app's own failure string, not a parse
		// error.
		task.handleLogonResult(null);
		assertEquals(screen.getString(R.string.partner_logon_fail_message), AppStart.closeDialog());
		task.handleLogonResult("<html>");
		assertEquals(screen.getString(R.string.partner_logon_fail_message), AppStart.closeDialog());
		assertFalse(WSApplication.getInstance().hasActivation());
	}

	@Test
	public void helpLinksOpenTheirPages() {
		assertEquals(screen.getString(R.string.partner_conf_code_url), openLink(R.id.helpText));
		assertEquals(screen.getString(R.string.partner_need_more_help_url), openLink(R.id.moreHelp));
	}

	private String openLink(int textId) {
		TextView text = (TextView) screen.findViewById(textId);
		Spanned spanned = (Spanned) text.getText();
		// Only links[0] is used, and its covered text must equal the partner_click_here string, so
		// the click lands on the intended phrase.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(screen.getString(R.string.partner_click_here),
				spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
		links[0].onClick(text);
		// The click must start an ACTION_VIEW intent; its data string is compared with the
		// expected help URL.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened.getDataString();
	}
}
