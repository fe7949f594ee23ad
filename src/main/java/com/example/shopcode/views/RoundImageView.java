/*
 * Sets ImageFilterView's corner radius from code, converting 8dp to pixels with the screen
 * density. For example, at density 2.0 the radius is 16px.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.utils.widget.ImageFilterView;

/**
 * ImageView with 8dp rounded corners.
 */
public class RoundImageView extends ImageFilterView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRound(8 * getResources().getDisplayMetrics().density);
    }
}
