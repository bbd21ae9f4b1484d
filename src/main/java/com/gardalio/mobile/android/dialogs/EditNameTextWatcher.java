/*
 * Text watcher that re-runs the EditNameDialog OK-button check after every edit; the before and
 * during callbacks do nothing.
 */
package com.gardalio.mobile.android.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

class EditNameTextWatcher implements TextWatcher {
  final EditNameDialog dialog;

  EditNameTextWatcher (EditNameDialog dialog) {
    this.dialog = dialog;
  }
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {}

  @Override
  public void afterTextChanged(Editable s) {
      // Runs after the edit is applied, so s holds the full new text.
      dialog.updateOkButton(s);
  }


}
