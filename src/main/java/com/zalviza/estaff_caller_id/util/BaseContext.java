/*
 * Application subclass that starts crash reporting, publishes itself as a static Context for the
 * helper classes, and then tries to start the call service.
 */
package com.zalviza.estaff_caller_id.util;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class BaseContext extends Application {

    public static Context baseContext;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Must be assigned before any Shared, Provider or MobileApi call, because they all read
        // this static field.
        baseContext = this;

        // явно стартуем сервис
        Utils.StartCallerService(this);
    }
}
