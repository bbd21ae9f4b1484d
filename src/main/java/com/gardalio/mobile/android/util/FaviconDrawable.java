/*
 * Placeholder drawable that shows FaviconLoader.fallbackBitmap while a download runs and lets
 * getAttachedTask recover the running FaviconTask from an ImageView.
 */
package com.gardalio.mobile.android.util;

import android.graphics.drawable.BitmapDrawable;

import com.gardalio.mobile.android.WSApplication;

import java.lang.ref.WeakReference;

class FaviconDrawable extends BitmapDrawable {

	/**
	 * Weak, so the drawable alone does not keep a finished task alive; getTask then returns null.
	 */
	private final WeakReference<FaviconTask> taskRef;

	public FaviconDrawable(FaviconTask task) {
		super(WSApplication.getInstance().getResources(), FaviconLoader.fallbackBitmap);
		taskRef = new WeakReference<FaviconTask>(task);
	}

	public FaviconTask getTask() {
		return taskRef.get();
	}
}
