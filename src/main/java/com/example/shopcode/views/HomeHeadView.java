/*
 * Inflates view_header into this LinearLayout. With only a Context constructor, it must be created
 * in code, not declared in XML.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.shopcode.R;

/**
 * 首页头部
 */

public class HomeHeadView extends LinearLayout {

    public HomeHeadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_header, this);
    }


}
