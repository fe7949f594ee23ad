/*
 * Notice dialog with a single button, rt_quit, that dismisses it. It reports nothing back to the
 * caller.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;

import com.example.shopcode.R;

/**
 * "Seller reminded to ship" notice; rt_quit closes it.
 */
public class RushDialog extends Dialog {

    public RushDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_rush);
        findViewById(R.id.rt_quit).setOnClickListener(v -> dismiss());
    }
}
