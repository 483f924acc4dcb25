package com.garvonex.classes;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application: keeps its context so that classes without one can reach the app's context and
 * resources.
 */
public class App extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate runs, getAppContext returns null and getResourcesStatic throws a
        // NullPointerException.
        mContext = this;
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static Resources getResourcesStatic() {
        return mContext.getResources();
    }
}
