/*
 * Inflates home_title_view into this LinearLayout. With only a Context constructor, it must be
 * built in code, not from XML.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.shopcode.R;

/**
 * 首页标题栏
 */

public class HomeTitleView extends LinearLayout {

    public HomeTitleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_title_view, this);
    }
}
