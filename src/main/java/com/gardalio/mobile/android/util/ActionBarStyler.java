package com.gardalio.mobile.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.aol.mobile.onepoint.R;

/**
 * Utility class to customize the Action bar.
 */
public class ActionBarStyler {
	/**
	 * Shows the app name as the action bar title.
	 */
	public static void setupTitle(Context context, ActionBar actionBar) {
		// The title must be enabled before it is set, or the action bar hides it.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.partner_app_name);
	}
	
	/**
	 * Applies the background drawable to the action bar.
	 */
	public static void applyBackground(Context context, ActionBar actionbar) {
        // The context is used only to resolve the drawable, and each call gets a new drawable from
        // resources.
        final Drawable background = context.getResources().getDrawable(R.drawable.bg_actionbar);
        actionbar.setBackgroundDrawable(background);
	}
}
