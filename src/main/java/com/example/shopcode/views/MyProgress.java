/*
 * Passes the horizontal progress bar style as the default style attribute, so layouts need not set
 * it. Other XML attributes still apply on top of it.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar (0-100) of the flash sale's sold share.
 */
public class MyProgress extends ProgressBar {

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
