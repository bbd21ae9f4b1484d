/*
 * Declares a configuration source that is loaded from a context, returned as an Environment, and
 * queried for strings by resource id.
 */
package com.gardalio.mobile.android.interfaces;

import android.content.Context;

import com.gardalio.mobile.android.service.Environment;

/**
 * Interface for a configuration provider.
 * 
 */
public interface ConfigProvider {

	public Environment getConfig();

	public void loadConfig(final Context pContext);

	public String getConfigString(int resId, boolean secureRequest);
}
