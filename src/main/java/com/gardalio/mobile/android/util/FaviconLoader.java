/*
 * Shows a favicon for a domain in an ImageView, from its cache file when that decodes, otherwise
 * by downloading one through a FaviconTask. On a cache miss startDownload puts a FaviconDrawable
 * carrying the task into the view and runs the task on BackgroundTask.serialExecutor. The task
 * calls downloadFavicon for each buildCandidateUrls entry until one yields a cache file.
 * getAttachedTask reads the task back from the view's drawable, which is how shouldDownload and
 * the task tell whether the view still wants that download.
 */
package com.gardalio.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.common.net.InternetDomainName;
import com.gardalio.mobile.android.WSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FaviconLoader {

	/**
	 * Loaded once, by the first loadFavicon call, before any FaviconDrawable is built from it;
	 * stays null if the asset can't be read.
	 */
	static Bitmap fallbackBitmap = null;

	public void loadFavicon(String domain, ImageView iv) {
		if (fallbackBitmap == null) {
			InputStream in;
			try {
				in = WSApplication.getInstance().getAssets().open("partner_fav_icon.png");
				fallbackBitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (IOException e) {
				AppLog.logError("Error reading asset stream");
			}

		}

		// TextUtils.isEmpty covers both null and "", so neither is cached or downloaded.
		if (TextUtils.isEmpty(domain)) {
			AppLog.logError("Domain cannot be null, Setting the fallback bitmap.");
			iv.setImageBitmap(fallbackBitmap);
		} else if (!isValidUrl(domain)) {
			iv.setImageBitmap(fallbackBitmap);
			AppLog.logError("URL is invalid, Setting the fallback bitmap.");
		} else {
			// A missing cache file and an undecodable one both come back null and both lead to a
			// download.
			final Bitmap bitmap = loadCachedBitmap(domain);
			if (bitmap == null) {
				startDownload(domain, iv);
			} else {
				// An all-transparent cached icon is deleted so the next call downloads again.
				if (isBitmapEmpty(bitmap)) {
					FaviconLoader.getCacheFile(domain).delete();
					iv.setImageBitmap(fallbackBitmap);
					AppLog.logError("Bitmap is empty, Setting the fallback bitmap.");
				} else {
					// Called only to cancel a pending task for another domain; its result is
					// unused. Setting the bitmap next removes any FaviconDrawable, so a running
					// task for this domain stops counting as current.
					shouldDownload(domain, iv);
					iv.setImageBitmap(bitmap);
				}

			}
		}
	}

	/**
	 * True when every pixel read is 0; the first nonzero pixel returns false.
	 */
	boolean isBitmapEmpty(Bitmap b) {
		int[] pixels = new int[b.getByteCount()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0)
				return false;
		}
		return true;
	}

	private boolean isValidUrl(String domain) {

		try {
			String urlString = domain;
			if (!urlString.startsWith("http")) {
				urlString = "http://" + domain;
			}
			new URL(urlString);
		} catch (MalformedURLException e) {
			return false;
		}
		return true;
	}

	// Methods to initiate download

	private void startDownload(String domain, ImageView iv) {

		if (TextUtils.isEmpty(domain)) {
			iv.setImageBitmap(fallbackBitmap);
		}

		// If the view already holds a task for this domain, no second download starts. The
		// drawable is set before execute so the task finds itself attached in isTaskCurrent.
		if (shouldDownload(domain, iv) && !TextUtils.isEmpty(domain)) {
			final FaviconTask task = new FaviconTask(this, iv);
			final FaviconDrawable downloadedDrawable = new FaviconDrawable(task);
			iv.setImageDrawable(downloadedDrawable);
			task.executeOnExecutor(BackgroundTask.serialExecutor, domain);
		}
	}

	/**
	 * Returns false only when the attached task already targets domain; a task with an empty or
	 * different url is cancelled. A task whose doInBackground has not yet set url counts as
	 * different.
	 */
	private static boolean shouldDownload(String domain, ImageView iv) {
		final FaviconTask task = getAttachedTask(iv);

		if (task != null) {
			final String bitmapDownloaderUrl = task.url;
			if (TextUtils.isEmpty(bitmapDownloaderUrl) || !bitmapDownloaderUrl.equals(domain)) {
				task.cancel(true);
			} else {
				return false;
			}
		}

		return true;
	}

	static FaviconTask getAttachedTask(ImageView iv) {
		if (iv != null) {
			final Drawable drawable = iv.getDrawable();

			if (drawable instanceof FaviconDrawable) {
				return ((FaviconDrawable) drawable).getTask();
			}
		}

		return null;
	}

	/**
	 * Fetches one candidate URL into the domain's cache file, with 10-second connect and read
	 * timeouts. Returns null on a non-200 status, an empty or undecodable body, a caught error, or
	 * a null entity (bitmapFile stays unset).
	 */
	File downloadFavicon(String url, String domain) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		File bitmapFile = null;
		FileOutputStream out = null;
		HttpClient client = null;
		client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
		int statusCode;
		try {
			HttpResponse response = client.execute(getRequest);
			statusCode = response.getStatusLine().getStatusCode();

			// Only one 301 or 302 is followed; a second redirect, or a failed redirect request
			// that leaves the old status, is rejected by the check below.
			if ((statusCode == HttpStatus.SC_MOVED_PERMANENTLY) || (statusCode == HttpStatus.SC_MOVED_TEMPORARILY)) {
				AppLog.logDebug("Status code is " + statusCode + ". Retry download if we have a alternate url from the server");
				Header locationHeader = response.getFirstHeader("location");
				if ((locationHeader != null) && (!TextUtils.isEmpty(locationHeader.getValue()))) {
					url = locationHeader.getValue();
					AppLog.logDebug("Redirect URL found - " + url);
					HttpGet redirectRequest = null;
					try {
						redirectRequest = new HttpGet(url);
						response = client.execute(redirectRequest);
						statusCode = response.getStatusLine().getStatusCode();
					} catch (Exception e) {
						AppLog.logDebug("Error parsing the redirect URL");
					}
					// Keeps getRequest on the latest request so the catch blocks abort that one.
					if (redirectRequest != null)
						getRequest = redirectRequest;
				}
			} // redirect code checking

			if (statusCode != HttpStatus.SC_OK) {
				AppLog.logDebug("WSFavIconDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				inputStream = entity.getContent();
				bitmapFile = getCacheFile(domain);
				out = new FileOutputStream(bitmapFile);
				byte[] b = new byte[4096];
				int read;
				while ((read = inputStream.read(b)) != -1) {
					out.write(b, 0, read);
				}
				out.flush();
				out.close();
				inputStream.close();
				// 1024 * 1024 is 1,048,576 bytes; files of 0 bytes or above that are deleted.
				if ((bitmapFile.length() <= 0) || (bitmapFile.length() > 1024 * 1024)) {
					if (bitmapFile.exists())
						bitmapFile.delete();
					return null;
				}

				// Decoded only to validate the file; the bitmap is not returned.
				bitmap = BitmapFactory.decodeFile(bitmapFile.toString());
				if ((bitmap == null) || (bitmap.getHeight() == 0) || bitmap.getWidth() == 0) {
					if (bitmap != null)
						bitmap.recycle();
					if (bitmapFile.exists())
						bitmapFile.delete();
					return null;
				}
			}
		} catch (IllegalStateException e) {
			getRequest.abort();
			AppLog.logDebug("WSFavIconDownloader", "IllegalStateException: " + url);
			return null;

		} catch (ClientProtocolException e) {
			getRequest.abort();
			AppLog.logDebug("WSFavIconDownloader", "ClientProtocolException: " + url);
			return null;
		} catch (IOException e) {
			getRequest.abort();
			AppLog.logDebug("WSFavIconDownloader", "IOException: " + url);
			// A copy cut short leaves a partial file, which must not be served from cache.
			if (bitmapFile != null)
				bitmapFile.delete();
			return null;
		} finally {
			// AndroidHttpClient and the cache file's stream must be closed explicitly on every
			// path, including the early returns, or they leak.
			if (client instanceof AndroidHttpClient) {
				((AndroidHttpClient) client).close();
			}
			if (out != null)
				try { out.close(); } catch (IOException e) { }
		}
		return bitmapFile;
	}

	static List<String> buildCandidateUrls(String domain) {
		final List<String> favIconUrls = new ArrayList<String>();
		try {
			InternetDomainName idn = InternetDomainName.from(domain);
			String rootDomain = idn.topPrivateDomain().toString();
			if (!TextUtils.isEmpty(rootDomain)) {
				favIconUrls.add("http://www." + rootDomain + "/favicon.ico");
				favIconUrls.add("http://www." + rootDomain + "/images/favicon.ico");
			}
		} catch (Exception e) {
			AppLog.logError("Error constructing url for downloaing favicons " + e);
		}
		favIconUrls.add("http://" + domain + "/favicon.ico");
		favIconUrls.add("http://" + domain + "/images/favicon.ico");
		favIconUrls.add("https://plus.google.com/_/favicon?domain=" + domain);

		AppLog.logDebug("URLs for favicon for domain " + domain + " " + favIconUrls);

		return favIconUrls;

	}

	private Bitmap loadCachedBitmap(String domain) {
		Bitmap b = null;
		final File f = getCacheFile(domain);
		if (f != null && f.exists()) {
			b = BitmapFactory.decodeFile(f.toString());
		}
		return b;
	}

	/**
	 * Replaces dots with underscores and appends ".png" to getFaviconDir(), e.g. "example.com"
	 * gives "example_com.png", whatever format was downloaded; an empty domain gives null.
	 */
	public static File getCacheFile(String domain) {
		if (!TextUtils.isEmpty(domain)) {
			String name = domain.replace(".", "_");
			return new File(WSApplication.getInstance().getFaviconDir() + name + ".png");
		} else
			return null;
	}

}
