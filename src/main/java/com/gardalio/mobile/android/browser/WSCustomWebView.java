/*
 * Web view that keeps the platform's default user agent for later lookup, switches to a fixed
 * tablet or phone user agent, and forces software rendering below JELLY_BEAN_MR2. Pause and resume
 * call WebView's onPause and onResume by reflection, and destroy sets a flag so isDestroyed can
 * report it.
 */
package com.gardalio.mobile.android.browser;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.gardalio.mobile.android.util.AppLog;
import com.gardalio.mobile.android.util.DeviceUtils;
import com.gardalio.ui.view.WSSWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WSCustomWebView extends WSSWebView {
	static Handler uiHandler = new Handler();
	private String userAgent;

	public WSCustomWebView(Context context) {
		this(context, null);
	}

	/**
	 * used for inflating from xml layout
	 * @param context
	 * @param attrs
	 */
	public WSCustomWebView(final Context context, AttributeSet attrs) {
		super(context,attrs);
		
		// Read before the override below, so getDefaultUserAgent returns the platform default.
		userAgent = getSettings().getUserAgentString();
		if(DeviceUtils.isTablet(getContext()))
		{
			getSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5355d Safari/8536.25");
			
		}
		else
			getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.2; en-us) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		useSoftwareLayer();
	}

	public WSCustomWebView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Looks up setLayerType by reflection; on levels where the method is missing, the lookup
	 * throws NoSuchMethodException, which is only logged and leaves the default layer.
	 */
	@Override
	public void useSoftwareLayer() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				Method m = getClass().getMethod("setLayerType",
						new Class[] { Integer.TYPE, Paint.class });
				if (m != null) {
					m.invoke(this,
							new Object[] { Integer.valueOf(WebView.LAYER_TYPE_SOFTWARE), null });
				}
			} catch (NoSuchMethodException e) {
				AppLog.logError("Cannot change layer type : " + e.getMessage());
			} catch (InvocationTargetException e) {
				AppLog.logError("Cannot change layer type : " + e.getMessage());
			} catch (IllegalAccessException e) {
				AppLog.logError("Cannot change layer type : " + e.getMessage());
			}
		}
	}
	
	public String getDefaultUserAgent(){
		return userAgent;
	}
	
	/**
	 * Any reflection failure is only logged, and the web view is then not paused.
	 */
	@Override
	public void pause(){
		Method method;
		try {
			method = WebView.class.getMethod("onPause");
			method.invoke(this);
			AppLog.logDebug("WebView onPause");

		} catch (NoSuchMethodException e) {
			AppLog.logError("Error invoking onPause");
			
		}  catch (IllegalAccessException e) {
			AppLog.logError("Error invoking onPause");
			
		}  catch (InvocationTargetException e) {
			AppLog.logError("Error invoking onPause");
			
		}  
	}
	
	@Override
	public void resume(){
		Method method;
		try {
			method = WebView.class.getMethod("onResume");
			method.invoke(this);
			AppLog.logDebug("WebView onResume");
		} catch (NoSuchMethodException e) {
			AppLog.logError("Error invoking onResume");
			
		}  catch (IllegalAccessException e) {
			AppLog.logError("Error invoking onResume");
			
		}  catch (InvocationTargetException e) {
			AppLog.logError("Error invoking onResume");
			
		}  
	}
	
	/**
	 * Set by destroy before the platform teardown runs, so isDestroyed is already true while
	 * super.destroy executes.
	 */
	private boolean destroyed=false;
	
	@Override
	public boolean isDestroyed() {
		return destroyed;
	}
	
	
	
	@Override
    public void destroy()
    {
        destroyed = true;
        super.destroy();
    }
	
	
}
