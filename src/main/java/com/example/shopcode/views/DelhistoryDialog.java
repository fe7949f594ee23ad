/*
 * Confirmation dialog over dialog_delhistory. Tapping rt_quit runs the optional ClickCallback and
 * dismisses, while tapping rt_cancle only dismisses. The callback is read on each tap, so it can
 * be set or replaced while the dialog is open.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.shopcode.R;
import com.ruffian.library.widget.RTextView;

public class DelhistoryDialog extends Dialog implements View.OnClickListener{

    RTextView rt_quit;
    RTextView rt_cancle;
    Context context;
    public DelhistoryDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_delhistory);
        this.context=context;
        rt_quit=findViewById(R.id.rt_quit);
        rt_cancle=findViewById(R.id.rt_cancle);
        rt_quit.setOnClickListener(this);
        rt_cancle.setOnClickListener(this);
    }

    public interface ClickCallback{
        void click();
    }

    ClickCallback callback;
    public void setCallback(ClickCallback callback){
        this.callback=callback;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rt_quit:
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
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
