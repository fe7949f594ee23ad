/*
 * Two-button dialog driven through setCallback. Both buttons share onClick, which runs the
 * optional ClickCallback for rt_quit only and closes the dialog either way. Subclasses such as
 * LogoutDialog keep this wiring and change only the text.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.shopcode.R;

/**
 * "Log out?" confirm dialog. rt_quit runs the callback; both buttons dismiss.
 */
public class QuitDialog extends Dialog implements View.OnClickListener {

    public interface ClickCallback {
        void click();
    }

    ClickCallback callback;

    public QuitDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_quit);
        findViewById(R.id.rt_quit).setOnClickListener(this);
        findViewById(R.id.rt_cancle).setOnClickListener(this);
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // A null callback is allowed. The quit button then just closes the dialog.
        if (view.getId() == R.id.rt_quit && callback != null) {
            callback.click();
        }
        dismiss();
    }
}
