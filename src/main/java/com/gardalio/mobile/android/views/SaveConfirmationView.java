/*
 * Vertical panel that shows a message from a string resource, either alone or with save and cancel
 * buttons. setMessage chooses the mode. setCallBackListener supplies a StateSaver and a Bundle
 * that the buttons pass on. A cancel click tracks the event and calls saveState on that callback.
 * A save click tracks the event and calls restoreState. The first save click blocks all further
 * clicks until setMessage runs again.
 */
package com.gardalio.mobile.android.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.interfaces.StateSaver;
import com.gardalio.mobile.android.tracking.Tracker;

/**
 * Single View which either shows a confirmation or an info/error message. Use
 * Visibility state of this view to show or hide it across multiple views.
 */
public class SaveConfirmationView extends LinearLayout implements View.OnClickListener {

	private boolean buttonsVisible;
	/**
	 * Set by a save click and cleared only by setMessage; while it is true, onClick ignores both
	 * buttons.
	 */
	private boolean saving = false;
    private StateSaver callback;
    private Bundle callbackArgs;
	
	public SaveConfirmationView(Context context) {
        this(context,null);
    }

    public SaveConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    /**
     * defStyle is accepted but not passed to the superclass.
     */
    public SaveConfirmationView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(getResources().getColor(R.color.warm_white));
        int dp4pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        setPadding(dp4pad, dp4pad, dp4pad, dp4pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
        // Attaches the inflated layout as children of this view, so the lookups for btn_save,
        // btn_cancel and message find views inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.save_confirmation_layout,this,true);
        // add listeners
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
    
    public void setCallBackListener(StateSaver listener,Bundle args){
    	callback = listener;
    	callbackArgs = args;
    }
    /**
     * Also clears saving, so setMessage has to be called before the buttons respond again after a
     * save click. Message-only mode drops the callback, so setCallBackListener must be called
     * again after a later switch back to button mode.
     */
    public void setMessage(int strResId,boolean messageOnly){
    	saving = false;
    	buttonsVisible = !messageOnly;
    	// set the message
    	TextView msg = (TextView) findViewById(R.id.message);
    	msg.setText(strResId);
    	if(messageOnly){
    		msg.setGravity(Gravity.CENTER);
    		callback = null;
    		// hide buttons
    		findViewById(R.id.btn_save).setVisibility(GONE);
    		findViewById(R.id.btn_cancel).setVisibility(GONE);
    	}
    	else{
    		msg.setGravity(Gravity.LEFT);
    		// show buttons
    		findViewById(R.id.btn_save).setVisibility(VISIBLE);
    		findViewById(R.id.btn_cancel).setVisibility(VISIBLE);
    	}
    }
    
	public boolean isButtonsVisible() {
		return buttonsVisible;
	}

    @Override
    public void onClick(View click) {
    	if (saving) {
			return;
		}
		switch (click.getId()) {
		case R.id.btn_cancel:
			Tracker.getInstance().trackCancel();
			// Cancel does not set saving, so it can be clicked repeatedly. With no callback set,
			// both buttons only record tracking.
			if(callback != null) callback.saveState(callbackArgs);
			break;
		case R.id.btn_save:
			saving = true; //anticipate save click
			Tracker.getInstance().trackSave();
			if(callback != null) callback.restoreState(callbackArgs);
			break;
		}
    }

}
