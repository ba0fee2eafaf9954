package com.raltatia.datacollection;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; the host creates it and fills the context that the measurements read.
 */
public class AppContext extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
