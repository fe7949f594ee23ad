/*
 * Bottom sheet that asks for a refund reason. The caller passes a RefundCallback, the layout's
 * close button only dismisses, and picking a radio button calls the matching callback method and
 * then closes the sheet. Each reason has its own method rather than a value, so a caller
 * implements all six.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;

import com.example.shopcode.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ChooseReasonDialog extends BottomSheetDialog {

    // 退款原因接口
    public interface RefundCallback {
        void notwant();
        void damaged();
        void quality();
        void spoiled();
        void omission();
        void other();
    }

    public ChooseReasonDialog(Context context, RefundCallback callback) {
        super(context);
        setContentView(R.layout.dialog_reason);
        // Clears the sheet container's background so only dialog_reason's own background shows.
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
                // Cases go by button id, not by declaration order: rb_reason4 calls omission and
                // rb_reason5 calls spoiled.
                switch (checkedId) {
                    case R.id.rb_reason1://不想要了
                        callback.notwant();
                        break;
                    case R.id.rb_reason2://破损
                        callback.damaged();
                        break;
                    case R.id.rb_reason3://质量问题
                        callback.quality();
                        break;
                    case R.id.rb_reason4://少件
                        callback.omission();
                        break;
                    case R.id.rb_reason5://变质
                        callback.spoiled();
                        break;
                    case R.id.rb_reason6://其他原因
                        callback.other();
                        break;
                }
                // Runs for every checked id, including ids no case matches, so any selection
                // closes the sheet.
                dismiss();
            }
        });
    }
}
