/*
 * Static helpers that show and dismiss MessageDialogFragment dialogs through the activity's
 * support fragment manager. Each dialog is tagged with the string form of its integer code, so
 * code 2000 gives the tag "2000", and dismissByTag and the duplicate check find it later by that
 * tag. Every show method first dismisses each progress dialog currently held by the fragment
 * manager, so a new dialog replaces a spinner instead of stacking on it.
 */
package com.gardalio.mobile.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

public class DialogHelper {
    public static MessageDialogFragment showProgress(SherlockFragmentActivity activity, String pleaseWait) {
        // Uses 3000 as the dialog code, so the progress dialog gets the tag "3000" and is not
        // cancelable.
        return showProgressWithFlagAndCode(activity, pleaseWait, false, 3000);
    }

    /**
     * General form behind showProgress; unlike the message helpers, it adds the new dialog without
     * checking for an existing one with the same tag.
     */
    public static MessageDialogFragment showProgressWithFlagAndCode(SherlockFragmentActivity activity, String pleaseWait, boolean cancelable, int dialogCode) {
        // Clears any earlier progress dialog, so repeated calls don't leave several spinners
        // behind.
        dismissProgress (activity);

        MessageDialogFragment fragment = MessageDialogFragment.newProgressDialog(dialogCode, pleaseWait, cancelable);

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragment.addToTransaction (fragmentTransaction, dialogCode, true);

        return fragment;
    }

    /**
     * Dismisses every MessageDialogFragment that reports itself as a progress dialog; a null
     * activity or a null fragment list is a no-op. The state-loss variant lets this run even after
     * the activity has saved its state.
     */
    public static void dismissProgress(SherlockFragmentActivity activity) {
        if (activity != null) {
            List<Fragment> list = activity.getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment f : list) {
                    if (f instanceof MessageDialogFragment && ((MessageDialogFragment) f).isProgress()) {
                        ((MessageDialogFragment) f).dismissAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * For example, dismissByTag(activity, 3000) targets the dialog from showProgress.
     */
    public static void dismissByTag(SherlockFragmentActivity activity, int dialogCode) {
        if (activity != null) {
            String tag = String.valueOf(dialogCode);
            // The cast assumes anything under this tag is a MessageDialogFragment; a dialog that
            // exists but isn't visible is left alone.
            MessageDialogFragment dialogFragment = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);

            if (dialogFragment != null && dialogFragment.isVisible()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Non-cancelable dialog with code 2000, by way of showMessageWithFlag.
     */
    public static void showMessage(final FragmentActivity ctx, String title, String message, int yesResId, int noResId, int cancelResId, int iconResId) {
        showMessageWithFlag(ctx, title, message, yesResId, noResId, cancelResId, iconResId, false);
    }

    public static void showMessageWithFlag(final FragmentActivity ctx, String title, String message, int yesResId, int noResId, int cancelResId, int iconResId, boolean cancelable) {
        showMessageWithFlagAndCode(ctx, title, message, yesResId, noResId, cancelResId, iconResId, cancelable, 2000);
    }

    public static void showMessageWithCode(final FragmentActivity ctx, String title, String message, int yesResId, int noResId, int cancelResId, int iconResId,
                                               int dialogCode) {
        // Always cancelable; the dialogCode argument doubles as the dialog's tag.
        showMessageWithFlagAndCode(ctx, title, message, yesResId, noResId, cancelResId, iconResId, true, dialogCode);
    }

    public static void showMessageWithFlagAndCode(final FragmentActivity ctx, String title, String message, int yesResId, int noResId, int cancelResId, int iconResId,
                    boolean cancelable,
                    int dialogCode) {
        // ctx must really be a SherlockFragmentActivity, or this cast throws.
        dismissProgress((SherlockFragmentActivity)ctx);

        // Built before the duplicate check; if a dialog with the same tag is already present, this
        // new fragment is dropped and the existing one stays, though the progress dialog has still
        // been dismissed.
        MessageDialogFragment fragment = MessageDialogFragment.newDialog(dialogCode, title, message, iconResId, yesResId, noResId, cancelResId, cancelable);

        String tag = String.valueOf(dialogCode);
        MessageDialogFragment dialogFragment = (MessageDialogFragment) ctx.getSupportFragmentManager().findFragmentByTag(tag);

        if (dialogFragment == null) {
            FragmentTransaction fragmentTransaction = ctx.getSupportFragmentManager().beginTransaction();
            fragment.addToTransaction (fragmentTransaction, dialogCode, true);
        }

    }

    public static void showMessageWithBundle(FragmentActivity ctx, String title, String message, int yesResId, int noResId, int cancelResId, int iconResId, boolean cancelable, int dialogCode, Bundle b) {
        // Same duplicate rule as showMessageWithFlagAndCode; the bundle reaches the dialog
        // only when none with this tag is present.
        dismissProgress((SherlockFragmentActivity)ctx);

        MessageDialogFragment fragment = MessageDialogFragment.newButtonDialog(dialogCode, title, message, iconResId, yesResId, noResId, cancelResId, cancelable, b, null);

        String tag = String.valueOf(dialogCode);
        MessageDialogFragment dialogFragment = (MessageDialogFragment) ctx.getSupportFragmentManager().findFragmentByTag(tag);

        if (dialogFragment == null) {
            FragmentTransaction fragmentTransaction = ctx.getSupportFragmentManager().beginTransaction();
            fragment.addToTransaction (fragmentTransaction, dialogCode, true);
        }
    }
}
