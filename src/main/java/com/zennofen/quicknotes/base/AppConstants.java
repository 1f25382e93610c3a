/*
 * Holds app-wide values computed once when the class loads: the external storage path and
 * language-dependent text spacing.
 */
package com.zennofen.quicknotes.base;

import android.os.Environment;

import java.util.Locale;

public class AppConstants {
    public static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final boolean isChinese = Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage());
    /**
     * For Chinese, words join with no space and no plural "s"; other languages use a space and
     * "s".
     */
    public static final String spacer = isChinese ? "" : " ";
    public static final String pluralSuffix = isChinese ? "" : "s";
}
