/*
 * Fragment that asks whether a site may use the device's location, with allow, deny and close
 * buttons and a checkbox for keeping the choice. The domain comes from the "DOMAIN" argument and
 * is shown by host name where it parses as a URL. The answer goes back to the host activity,
 * together with the checkbox state, through DialogResultListener under request code 3019.
 */
package com.gardalio.mobile.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.util.AppLog;

import java.net.MalformedURLException;
import java.net.URL;

public class GeolocationPromptFragment extends SherlockFragment implements View.OnClickListener {

    private CheckBox retainCheckBox;

    private String domain;

	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Read before createView, which uses it for the prompt text.
        this.domain = this.getArguments().getString("DOMAIN");
        
        return createView(savedInstanceState);
	}


	private View createView(Bundle savedInstanceState) {
    	LayoutInflater li = getLayoutInflater(savedInstanceState);
        	
    	View dialogView = li.inflate(R.layout.dialog_geolcation_prompt, null);
    	TextView text = (TextView) dialogView.findViewById(R.id.text1);
        String domainName = this.domain;

        // A full URL shows just its host; a bare host name without a scheme throws
        // MalformedURLException, is logged, and is shown unchanged.
        try {
            URL url =  new URL(this.domain);
            domainName = url.getHost();
        } catch (MalformedURLException x)  {
            AppLog.logError("Error parsing the domain as URL");
        }

    	text.setText(getString(R.string.location_prompt, domainName));

        this.retainCheckBox = (CheckBox) dialogView.findViewById(R.id.retain_setting);
    	
    	// Restores the checkbox after recreation from the value onSaveInstanceState stores under
    	// "RETAIN".
    	if (savedInstanceState != null) {
    		boolean retainSetting = savedInstanceState.getBoolean("RETAIN");
    		this.retainCheckBox.setChecked(retainSetting);
    	}
        
    	View allow = dialogView.findViewById(R.id.allow); 
    	View deny = dialogView.findViewById(R.id.deny); 
    	View close = dialogView.findViewById(R.id.close); 
       
        allow.setOnClickListener(this);
        deny.setOnClickListener(this);
        close.setOnClickListener(this);
        
	    return dialogView;
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        	// Deny and close both report a negative answer.
        	case R.id.deny: 
        	case R.id.close:
	            notifyResult(DialogInterface.BUTTON_NEGATIVE);
	            break;
        	case R.id.allow: 
	        	notifyResult(DialogInterface.BUTTON_POSITIVE);
	        	break;
        }
    }
    
    protected DialogResultListener getListener() {
        // The host activity must implement DialogResultListener, or this cast throws
        // ClassCastException.
        return (DialogResultListener) this.getSherlockActivity();
    }
    
    protected void notifyResult(int which) {
    	boolean checked = this.retainCheckBox.isChecked();
    	// Each answer carries the checkbox state under "RETAIN" and the domain under "DOMAIN".
    	Bundle extraData = new Bundle();
    	extraData.putBoolean("RETAIN", checked);
    	extraData.putString("DOMAIN", domain);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                getListener().onPositiveClick(3019, extraData);
                break;
                
            case DialogInterface.BUTTON_NEGATIVE:
                getListener().onNegativeClick(3019, extraData);
                break;
                
            case DialogInterface.BUTTON_NEUTRAL:
                getListener().onNeutralClick(3019, extraData);
                break;
        }
    }  
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	boolean checked = this.retainCheckBox.isChecked();
        outState.putBoolean("RETAIN", checked);
    }

}
