/*
 * Tries each candidate favicon URL for one domain in doInBackground, then shows the result only if
 * its ImageView still carries this task's FaviconDrawable.
 */
package com.gardalio.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

class FaviconTask extends BackgroundTask<String, Void, File> {

	private final WeakReference<ImageView> imageViewRef;
	final FaviconLoader loader;
	/**
	 * Set from params[0] when doInBackground starts; until then shouldDownload sees it empty and
	 * cancels this task.
	 */
	String url = null;

	public FaviconTask(FaviconLoader loader, ImageView iv) {
		this.loader = loader;
		imageViewRef = new WeakReference<ImageView>(iv);
	}

	@Override
	protected File doInBackground(String... params) {
		url = params[0];
		List<String> favIconUrls = FaviconLoader.buildCandidateUrls(url);
		for (String faviconUrl : favIconUrls) {
			// Checked before each candidate so a reused or collected view stops further downloads.
			if (!isTaskCurrent()) {
				AppLog.logInfo("No valid task ref, Aborting download");
				break;
			}
			File iconFile = loader.downloadFavicon(faviconUrl, url);
			if (iconFile != null)
				return iconFile;
		}
		return null;
	}

	@Override
	protected void onPostExecute(File result) {

		Bitmap b = null;

		if (result != null && result.exists()) {
			b = BitmapFactory.decodeFile(result.toString());
		} else {
			// A missing file falls back to the shared bitmap; the view changes only if this task
			// is still attached and the bitmap has a nonzero pixel.
			b = FaviconLoader.fallbackBitmap;
		}

		if(imageViewRef != null && imageViewRef.get() != null){
			final ImageView iv = imageViewRef.get();
			final FaviconTask task = FaviconLoader.getAttachedTask(iv);
			if (this == task && !loader.isBitmapEmpty(b)) {
				iv.setImageBitmap(b);
			}
		}
	}

	private boolean isTaskCurrent() {
		if (imageViewRef != null && imageViewRef.get() != null) {
			final ImageView iv = imageViewRef.get();
			return FaviconLoader.getAttachedTask(iv) == this;
		}
		
		return false;
	}
}
