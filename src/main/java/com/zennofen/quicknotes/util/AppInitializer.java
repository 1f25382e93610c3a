/*
 * Performs app-wide setup at start, handing the Application to ToastUtils for later toasts.
 */
package com.zennofen.quicknotes.util;

import android.app.Application;

/**
 * Start-up work that BaseApplication hands over: gives ToastUtils the application to show its
 * toasts through.
 */
public class AppInitializer {

    public static void init(Application application) {
        ToastUtils.init(application);
    }
}
