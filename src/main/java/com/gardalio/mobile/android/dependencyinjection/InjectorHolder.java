package com.gardalio.mobile.android.dependencyinjection;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the Guice injector instance.
 */
public class InjectorHolder {

    /** Singleton holder for the injector **/
    private static Injector injector;
    /** Locking object */
    private static final Object lock = new Object();

    /**
     * Access to the injector.
     * 
     * @return the injector instance.
     */
    public static Injector getInjector() {

        // The lock makes creation happen at most once even when several threads ask for the
        // injector concurrently.
        synchronized (lock) {
            if (injector == null) {
                // Created lazily on first use and then kept for the life of the process.
                injector = Guice.createInjector(new AppComposer());
            }
            return injector;
        }
    }

}
