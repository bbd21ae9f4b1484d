package com.gardalio.mobile.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;

import com.gardalio.mobile.android.util.DeviceUtils;

class EditNameShowListener implements DialogInterface.OnShowListener {
  final EditNameDialog dialog;

  EditNameShowListener (EditNameDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Set the initial state of the OK button according to the
      // data that was passed in, just in case the user deletes all
      // text.
      final Editable value = dialog.input.getText();
      // Sets the OK state before any typing, since the text watcher fires only on edits.
      dialog.updateOkButton(value);

      // Show the keyboard
      InputMethodManager inputMethodManager = (InputMethodManager)dialog.getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      Context c = dialog.getActivity().getApplicationContext();

      // The soft keyboard is shown only when no hardware keyboard is attached.
      if (!DeviceUtils.isHardwareKeyboardAttached(inputMethodManager, c)) {
          inputMethodManager.showSoftInput(dialog.input, InputMethodManager.SHOW_IMPLICIT);
      }

      // Select existing text, so user can easily replace using the keyboard
      dialog.input.selectAll();
    
  }
}
