/*
 * Builds styled Android dialogs from an argument bundle. The static factories store the title,
 * message, button labels, icon, flags and an id. onCreateView then inflates either a progress
 * layout or a general layout, hiding each part whose value is missing. Button clicks go through
 * listener objects to dispatchButton and cancellation goes through onCancel, and both report to
 * the hosting activity as a DialogResultListener with the id and the optional data bundle.
 * Subclasses can override dispatchButton and supply customView before the view is built.
 */
package com.gardalio.mobile.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;

import java.util.ArrayList;
import java.util.Locale;

public class MessageDialogFragment extends SherlockDialogFragment {

	/**
	 * Set by newButtonDialog or by a subclass; it lives only in this instance and not in the
	 * arguments.
	 */
	protected View customView;

	private ArrayList<Object> items = new ArrayList<Object>();

	private boolean progress;

	/**
	 * Root of the inflated layout; getButton searches it, so getButton needs onCreateView to have
	 * run.
	 */
	private View dialogView;

	public MessageDialogFragment() {

	}

	/**
	 * Empty or null labels are left out, which hides that button; no cancelable flag is stored, so
	 * the dialog is cancelable.
	 */
	public static MessageDialogFragment newMessageDialog(String title, String message, String okMsg, String cancelMsg, int dialogId) {

		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);

		if (!TextUtils.isEmpty(okMsg)) {
			args.putString("ok", okMsg);
		}
		if (!TextUtils.isEmpty(cancelMsg)) {
			args.putString("cancel", cancelMsg);
		}

		args.putInt("dialogId", dialogId);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * A zero resource id skips that button, and labels are resolved to text right away through the
	 * application instance; an icon of zero or less is hidden later.
	 */
	public static MessageDialogFragment newButtonDialog(int dialogId, String title, String msg, int icon, int okButton, int cancelButton, int neutralButton, boolean cancelable,
			Bundle data, View customView) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);

		if (okButton != 0) {
			args.putString("ok", WSApplication.getInstance().getString(okButton));
		}
		if (cancelButton != 0) {
			args.putString("cancel", WSApplication.getInstance().getString(cancelButton));
		}
		if (neutralButton != 0) {
			args.putString("neutral", WSApplication.getInstance().getString(neutralButton));
		}

		args.putString("message", msg);


		args.putInt("dialogId", dialogId);
		args.putBoolean("cancelable", cancelable);
		// Only a flag is stored; onCreateView adds the field customView when this is true and the
		// field is still set.
		args.putBoolean("useCustomView", customView != null);
		args.putBundle("data", data);
		args.putInt("icon", icon);



		dialog.customView = customView;
		dialog.setArguments(args);

		return dialog;
	}

	public static MessageDialogFragment newDialog(int dialogId, String title, String msg, int icon, int okButton, int cancelButton, int neutralButton, boolean cancelable) {
		return MessageDialogFragment.newButtonDialog(dialogId, title, msg, icon, okButton, cancelButton, neutralButton, cancelable, null, null);
	}

	/**
	 * Only the message, id, cancelable flag and progress flag are stored, so the progress layout
	 * shows no title or buttons.
	 */
	public static MessageDialogFragment newProgressDialog(int dialogId, String msg, boolean cancelable) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();

		args.putString("message", msg);

		args.putBoolean("progress", true);
		args.putInt("dialogId", dialogId);
		args.putBoolean("cancelable", cancelable);

		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layouts draw their own title panel, so the window title is turned off.
		setStyle(SherlockDialogFragment.STYLE_NO_TITLE, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		String title = getArguments().getString("title");
		int resTitle = getArguments().getInt("resTitle");

		int icon = getArguments().getInt("icon");


		String message = getArguments().getString("message");

		String ok = getArguments().getString("ok");
		String neutral = getArguments().getString("neutral");
		String cancel = getArguments().getString("cancel");
		// A missing cancelable value defaults to true, and a missing dialogId reads as 0.
		boolean cancelable = getArguments().getBoolean("cancelable", true);
		int dialogId = getArguments().getInt("dialogId");
		progress = getArguments().getBoolean("progress", false);
		// A custom view is lost when the framework recreates the dialog; it then shows without it.
		boolean useCustomview = getArguments().getBoolean("useCustomView") && customView != null;

		final Bundle data = getArguments().getBundle("data");

		// create the view / do layout

		if (progress) {
			// Retaining the instance keeps a progress dialog across a configuration change;
			// onDestroyView pairs with this.
			setRetainInstance(true);
			dialogView = inflater.inflate(R.layout.custom_progress_dialog, container, false);

			if (TextUtils.isEmpty(message)) {
				dialogView.findViewById(R.id.message).setVisibility(View.GONE);			

			} else {
				TextView t = (TextView) dialogView.findViewById(R.id.message);
				t.setMovementMethod(LinkMovementMethod.getInstance());
				// Progress text is set as plain text, while the general layout passes both title
				// and message through formatHtml.
				t.setText(message);
			}

		} else {
			dialogView = inflater.inflate(R.layout.custom_dialog, container, false);

			if (TextUtils.isEmpty(title)) {
				// resTitle is used only when no string title is given; with neither, the title
				// panel and divider are hidden and the content panel takes the title background.
				if (resTitle != 0) {
					TextView t = (TextView) dialogView.findViewById(R.id.alertTitle);
					t.setText(resTitle);
				} else {
					dialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
					dialogView.findViewById(R.id.titleDivider).setVisibility(View.GONE);
					dialogView.findViewById(R.id.contentPanel).setBackgroundResource(R.drawable.dialog_title);
				}
			} else {
				TextView t = (TextView) dialogView.findViewById(R.id.alertTitle);
				t.setText(formatHtml(title));
			}

			dialogView.findViewById(R.id.alertSubTitle).setVisibility(View.GONE);

			if (TextUtils.isEmpty(message)) {
				dialogView.findViewById(R.id.contentPanel).setVisibility(View.GONE);			

			} else {

				if (!TextUtils.isEmpty(message)) {
					TextView t = (TextView) dialogView.findViewById(R.id.message);
					t.setMovementMethod(LinkMovementMethod.getInstance());
					t.setText(formatHtml(message));
				}
			}

			int buttons = 0;

			if (useCustomview) {

				ScrollView customPanel = (ScrollView) dialogView.findViewById(R.id.customView);
				// Assumes customView is not already attached to another parent, or addView throws.
				customPanel.addView(customView);
			} else {
				dialogView.findViewById(R.id.customPanel).setVisibility(View.GONE);
			}

			if (icon > 0) {

				((ImageView) dialogView.findViewById(R.id.icon)).setImageResource(icon);
			} else {
				dialogView.findViewById(R.id.icon).setVisibility(View.GONE);
			}

			// Positive maps to button3, neutral to button2 and negative to button1, matching
			// getButton; each label is upper-cased with the default locale.
			if (!TextUtils.isEmpty(ok)) {
				((Button) dialogView.findViewById(R.id.button3)).setText(ok.toUpperCase(Locale.getDefault()));
				dialogView.findViewById(R.id.button3).setOnClickListener(new PositiveClickListener(this, dialogId, data));
				buttons++;
			} else {
				dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(neutral)) {
				((Button) dialogView.findViewById(R.id.button2)).setText(neutral.toUpperCase(Locale.getDefault()));
				dialogView.findViewById(R.id.button2).setOnClickListener(new NeutralClickListener(this, dialogId, data));
				buttons++;
			} else {
				dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(cancel)) {
				((Button) dialogView.findViewById(R.id.button1)).setText(cancel.toUpperCase(Locale.getDefault()));
				dialogView.findViewById(R.id.button1).setOnClickListener(new NegativeClickListener(this, dialogId, data));
				buttons++;
			} else {
				dialogView.findViewById(R.id.button1).setVisibility(View.GONE);
			}

			// Dividers depend on how many buttons are shown. With OK and Cancel, buttons is 2 and
			// only firstDivider appears; with none, the whole button panel is hidden.
			switch (buttons) {
			case 0:
				dialogView.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
				dialogView.findViewById(R.id.dialogButtonsDivider).setVisibility(View.GONE);
				dialogView.findViewById(R.id.firstDivider).setVisibility(View.VISIBLE);
				break;
			case 1:
				break;
			case 2:
				dialogView.findViewById(R.id.firstDivider).setVisibility(View.VISIBLE);
				break;
			case 3:
				dialogView.findViewById(R.id.firstDivider).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.secondDivider).setVisibility(View.VISIBLE);				
			default:
				break;
			}
		}

		// Runs after either layout, so progress dialogs also get the back key listener and both
		// cancelable flags.
		if (cancelable) {
			getDialog().setOnKeyListener(new BackKeyListener(this));
			
		}
		
		setCancelable(cancelable);
		getDialog().setCancelable(cancelable);
		
		return dialogView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// Reports cancellation with the same id and data that the buttons would send.
		int dialogId = getArguments().getInt("dialogId");
		final Bundle data = getArguments().getBundle("data");

		getListener().onCancelled(dialogId, data);
	}
	
	/**
	 * The click listeners call this before they dismiss; any value other than the three button
	 * constants is ignored.
	 */
	protected void dispatchButton(int whichButton, int dialogId, Bundle data) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			getListener().onPositiveClick(dialogId, data);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			getListener().onNegativeClick(dialogId, data);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			getListener().onNeutralClick(dialogId, data);
			break;
		default:
			break;
		}
	}

	/**
	 * The hosting activity must implement DialogResultListener, or this cast throws
	 * ClassCastException.
	 */
	protected DialogResultListener getListener() {
		return ((DialogResultListener) getSherlockActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// A transparent window background leaves only the inflated layout's own drawables visible.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onViewCreated(view, savedInstanceState);
	}

	private Spanned formatHtml(String txt) {
		// Html.fromHtml treats line breaks as spaces, so each newline becomes a break tag, and
		// "a\nb" shows as two lines.
		return Html.fromHtml(txt.replaceAll("\n", "<br/>"));
	}

	public void showDialog(FragmentManager fm, int id) {
		// The id becomes the fragment tag; for example, id 7 gives tag "7".
		super.show(fm, String.valueOf(id));
	}

	public int addToTransaction(FragmentTransaction ft, int id, boolean allowStateLoss) {
		ft.add(this, String.valueOf(id));
		// Returns the commit's identifier; allowStateLoss permits committing after the activity
		// has saved its state.
		return allowStateLoss ? ft.commitAllowingStateLoss() : ft.commit();
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// For a retained instance, clearing the dismiss message stops the dialog's dismissal
		// inside super.onDestroyView from reaching the fragment's own dismiss handling.
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	/**
	 * Returns null for any other value.
	 */
	protected Button getButton(int which) {
		Button button = null;
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			button = (Button) dialogView.findViewById(R.id.button3);
			break;
		case Dialog.BUTTON_NEGATIVE:
			button = (Button) dialogView.findViewById(R.id.button1);
			break;
		case Dialog.BUTTON_NEUTRAL:
			button = (Button) dialogView.findViewById(R.id.button2);
			break;

		default:
			break;
		}
		return button;
	}

	public boolean isProgress() {
		return progress;
	}

}
