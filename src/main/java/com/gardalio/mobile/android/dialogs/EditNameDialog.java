/*
 * Dialog asking for a new name, with a bare EditText as its custom view and the current name from
 * the arguments shown only as a hint. A show listener and a text watcher in this package both call
 * updateOkButton, so the OK button stays off until the text is non-blank and differs from the
 * current name; OK then passes the text to the listener.
 */
package com.gardalio.mobile.android.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aol.mobile.onepoint.R;

public class EditNameDialog extends MessageDialogFragment {

    EditText input;

    private String currentName;

    @Override
    public void onCreate(Bundle bundle) {
    	String message=getString(R.string.edit_login_name);
    	String title = getString(R.string.enter_new_name);

        // Important - let the fragment know that custom view must be used instead of a plain text message
        this.getArguments().putBoolean("useCustomView", true);
        
		this.getArguments().putString("title", message);
		this.getArguments().putString("message", title);
        this.getArguments().putString("ok", "OK");
        this.getArguments().putString("cancel", "CANCEL");

        // Now create the view
        customView = createView(bundle);
        
        super.onCreate(bundle);
        
        
    }

    public View createView(Bundle savedInstanceState) {
    	
    	currentName = getArguments().getString("current_name");
        input = new EditText(getActivity());
    	
        // As a hint, the current name is not real text, so the field starts empty unless saved
        // state restores a value.
        input.setHint(currentName);
        
        if (savedInstanceState != null) {
        	// Defaults to empty when the key is absent.
        	String newName = savedInstanceState.getString("entered_name", "");
        	input.setText(newName);
        }
	    return input;
    }
    

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { 
    	super.onViewCreated(view, savedInstanceState);
    	
        getDialog().setOnShowListener(new EditNameShowListener(this));
        
        // Update state of the OK button based on whether the text changed or not
        input.addTextChangedListener(new EditNameTextWatcher(this));
    }

    void updateOkButton(Editable s) {
        // Example with currentName "home": "home" and "   " disable OK, while "home2" enables it;
        // the check is exact, so "Home" enables it too.
        boolean enabled = s != null && !TextUtils.isEmpty(s.toString().trim()) && !s.toString().equals(currentName);
        getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
    }

    @Override
    protected void dispatchButton(int which, int requestCode, Bundle extraData) {
        switch (which) {

        case AlertDialog.BUTTON_POSITIVE:
            // No unchanged-name check here; updateOkButton keeps OK disabled for blank or
            // unchanged text.
            String newName = input.getText().toString();

            if (extraData == null) {
                extraData = new Bundle();
            }
            extraData.putString("new_name", newName);
            getListener().onPositiveClick(requestCode, extraData);
            break;

        default:
            super.dispatchButton(which, requestCode, extraData);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("entered_name", input.getText().toString());
    }
}
