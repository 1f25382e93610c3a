/*
 * Only the (Context, AttributeSet) constructor exists, and it is the one layout inflation calls,
 * so the button is created from XML.
 */
package com.zennofen.quicknotes.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A bottom tab in its selected look. MainActivity fades it with setAlpha over the tab's plain
 * look, so a tab shows its word and takes taps at any alpha.
 */
public class BottomImageButton extends AppCompatButton {

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
