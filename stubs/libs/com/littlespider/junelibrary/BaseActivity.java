// Stand-in for com.littlespider.junelibrary.BaseActivity: sets getResLayout() as the content view,
// then runs initView() and initData().
package com.littlespider.junelibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout());
        initView();
        initData();
    }

    protected abstract int getResLayout();

    protected void initView() {
    }

    protected abstract void initData();
}
