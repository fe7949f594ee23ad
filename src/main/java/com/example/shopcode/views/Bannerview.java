/*
 * Custom LinearLayout that inflates view_banner as its own children; the one-argument constructor
 * passes null attributes.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.shopcode.R;

/**
 * 轮播图自定义view
 */
public class Bannerview extends LinearLayout {


	public Bannerview(Context context) {
		this(context,null);
	}

	public Bannerview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_banner, this);

	}
}
