/*
 * Consent dialog whose agree and disagree buttons dismiss it and then call the ReadCallback set
 * through setCallback. The two text links start the agreement and policy activities while the
 * dialog stays open behind them.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.example.shopcode.R;
import com.example.shopcode.activity.my.PolicytextActivity;
import com.example.shopcode.activity.my.ProtocoltextActivity;

/**
 * First-launch privacy consent. Only agree or disagree closes it; the links open the agreement
 * and policy texts.
 */
public class PrivacyDialog extends Dialog {

    public interface ReadCallback {
        void agree();

        void disagree();
    }

    /**
     * Must be set before either button is pressed, because the handlers call it without a null
     * check.
     */
    ReadCallback callback;

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        // Not cancelable, so the back key and outside taps do nothing. The dialog ends only
        // through a button that reports an answer.
        setCancelable(false);
        findViewById(R.id.tv_protocol).setOnClickListener(v -> context.startActivity(new Intent(context, ProtocoltextActivity.class)));
        findViewById(R.id.tv_policy).setOnClickListener(v -> context.startActivity(new Intent(context, PolicytextActivity.class)));
        findViewById(R.id.rt_agree).setOnClickListener(v -> {
            // Dismissing before the callback means whatever the callback starts appears without
            // this dialog still on top.
            dismiss();
            callback.agree();
        });
        findViewById(R.id.rt_disagree).setOnClickListener(v -> {
            dismiss();
            callback.disagree();
        });
    }

    public void setCallback(ReadCallback callback) {
        this.callback = callback;
    }
}
