/*
 * Guice module that tells the injector which concrete class to build whenever one of the app's
 * interfaces is requested. InjectorHolder creates its single injector from a new instance of this
 * module, and Guice calls configure() once at that point. Each bind line links one interface to
 * one implementation, so injecting ConfigProvider yields a UrlProvider and injecting Marker yields
 * a DefaultAccountsCallback. No scope is set on these bindings, so Guice builds a new instance per
 * injection unless the implementing class declares a scope itself.
 */
package com.gardalio.mobile.android.dependencyinjection;

import com.google.inject.AbstractModule;
import com.gardalio.mobile.android.browser.JavascriptBridge;
import com.gardalio.mobile.android.c.AccountAddPlayController;
import com.gardalio.mobile.android.c.DefaultAccountsCallback;
import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.interfaces.BrowserController;
import com.gardalio.mobile.android.interfaces.ConfigProvider;
import com.gardalio.mobile.android.interfaces.DatabaseAccessInterface;
import com.gardalio.mobile.android.interfaces.Marker;
import com.gardalio.mobile.android.interfaces.Payload;
import com.gardalio.mobile.android.interfaces.WebLoader;
import com.gardalio.mobile.android.security.RsaKeyManager;
import com.gardalio.mobile.android.service.UrlProvider;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.tracking.TrackingService;

public class AppComposer extends AbstractModule {

    @Override
    protected void configure() {
        // Binding the same interface twice would make Guice fail when the injector is created, so
        // each interface appears here only once.
        bind(ConfigProvider.class).to(UrlProvider.class);
        bind(WebLoader.class).to(JavascriptBridge.class);
        bind(DatabaseAccessInterface.class).to(DatabaseAccessObject.class);
        bind(BrowserController.class).to(AccountAddPlayController.class);
        bind(Payload.class).to(RsaKeyManager.class);
        bind(TrackingService.class).to(Tracker.class);
        bind(Marker.class).to(DefaultAccountsCallback.class);
    }
}
