/*
 * Keeps the application context in a static field for show to use. init, called from
 * AppInitializer, must run before the first show.
 */
package com.zennofen.quicknotes.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts shown through the application, so callers need no context of their own.
 */
public class ToastUtils {
    private static Context context;

    static void init(Context application) {
        context = application;
    }

    public static void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
