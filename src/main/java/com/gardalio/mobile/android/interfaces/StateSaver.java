package com.gardalio.mobile.android.interfaces;

import android.os.Bundle;

/**
 * Define objects that save their state as part of an Activity lifecycle
 * 
 */
public interface StateSaver {

    /**
     * Write into outState when saving, and read the same keys back from state in restoreState.
     */
    public void saveState(Bundle outState);

    public void restoreState(Bundle state);
}
