/*
 * Inflates view_emptylist into this LinearLayout. Only a one-argument constructor exists, so this
 * view is created from code, not from XML.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.shopcode.R;

/**
 * 没有数据时的数据
 */

public class EmptyListView extends LinearLayout {


    public EmptyListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_emptylist,this);
    }

}
