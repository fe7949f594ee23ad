/*
 * Extends Android's CountDownTimer with a one-second tick, and nothing happens until the caller
 * invokes start().
 */
package com.example.shopcode.beans;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Verification-code countdown: the button is disabled and shows the seconds left, then restored. */
public class TimeCount extends CountDownTimer {
    private final TextView button;
    private final CharSequence text;

    public TimeCount(Context context, long millisInFuture, TextView button) {
        super(millisInFuture, 1000);
        this.button = button;
        // The label is captured at construction, so text set on the button later is replaced by
        // this one in onFinish.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up, so 59001 ms left shows 60s rather than 59s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
