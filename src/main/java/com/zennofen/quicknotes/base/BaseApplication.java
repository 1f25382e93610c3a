/*
 * Keeps a static reference to the running Application and runs app-wide initialization when the
 * process starts.
 */
package com.zennofen.quicknotes.base;

import android.app.Application;

import com.zennofen.quicknotes.util.AppInitializer;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, so getInstance() already returns this object while initialization runs.
        instance = this;
        AppInitializer.init(this);
    }
}
