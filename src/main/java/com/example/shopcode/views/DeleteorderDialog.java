/*
 * Confirmation dialog over dialog_deleteorder. The confirm button rt_quit calls the stored
 * callback if one is set and then dismisses, while rt_cancle only dismisses.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.shopcode.R;
import com.ruffian.library.widget.RTextView;

public class DeleteorderDialog extends Dialog implements View.OnClickListener{

    RTextView rt_quit;
    RTextView rt_cancle;
    public DeleteorderDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_deleteorder);
        rt_quit=findViewById(R.id.rt_quit);
        rt_cancle=findViewById(R.id.rt_cancle);
        rt_quit.setOnClickListener(this);
        rt_cancle.setOnClickListener(this);
    }

    /**
     * Typed as QuitDialog.ClickCallback instead of a nested interface, so callers must implement
     * that type.
     */
    QuitDialog.ClickCallback callback;

    public void setCallback(QuitDialog.ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rt_quit:
                // A null callback is skipped, so confirming without setCallback just closes the
                // dialog.
                if (callback!=null){
                    callback.click();
                }
                dismiss();
                break;

            case R.id.rt_cancle:
                dismiss();
                break;
        }
    }
}
