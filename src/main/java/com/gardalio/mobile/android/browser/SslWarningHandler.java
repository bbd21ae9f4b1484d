/*
 * Receives the security warning dialog's answer and settles the pending SSL error: message code 1
 * proceeds with the load, 2 cancels it, and any other code leaves it pending.
 */
package com.gardalio.mobile.android.browser;

import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;

import com.gardalio.mobile.android.util.AppLog;

class SslWarningHandler extends Handler {
		final InjectableWebViewClient owner;
		final SslErrorHandler sslHandler;
		SslWarningHandler (InjectableWebViewClient owner, SslErrorHandler sslHandler)
		{
			super();
			this.owner = owner;
			this.sslHandler = sslHandler;
		}
	
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
				case 1:
					AppLog.logDebug ("Proceeding after security warning.");
					sslHandler.proceed();
					break;
				case 2:
					AppLog.logDebug ("Backing out after security warning.");
					sslHandler.cancel();
					break;
			}
		}
	}
