/*
 * Callbacks the hosting activity implements; MessageDialogFragment casts its activity to this and
 * reports each button press or cancellation with the dialog id and data bundle.
 */
package com.gardalio.mobile.android.dialogs;

import android.os.Bundle;

public interface DialogResultListener {

	void onPositiveClick(int dialogId, Bundle data);

	void onNegativeClick(int dialogId, Bundle data);

	void onNeutralClick(int dialogId, Bundle data);

	void onCancelled(int dialogId, Bundle data);
}
