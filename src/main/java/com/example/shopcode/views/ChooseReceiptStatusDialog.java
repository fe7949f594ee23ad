/*
 * Bottom sheet for choosing receipt status. rb_state1 calls no() and rb_state2 calls yep() on the
 * caller's RefundCallback, and then the sheet closes. The close button dismisses without any
 * callback.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;

import com.example.shopcode.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ChooseReceiptStatusDialog extends BottomSheetDialog {

    // 收货状态接口
    public interface RefundCallback {
        void no();
        void yep();
    }

    public ChooseReceiptStatusDialog(Context context, RefundCallback callback) {
        super(context);
        setContentView(R.layout.dialog_state);
        // Removes the sheet container's background so the layout's own shape and colour show.
        findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RadioGroup rgType = findViewById(R.id.rg_type);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_state1://未收到
                        callback.no();
                        break;
                    case R.id.rb_state2://已收到
                        callback.yep();
                        break;
                }
                // Reached after every checked change, matched or not, so one selection ends the
                // dialog.
                dismiss();
            }
        });
    }
}
