/*
 * Bottom sheet whose radio group reports the chosen payment type to a PayListener. The report
 * fires on the checked change itself, with no separate confirm button.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.example.shopcode.R;
import com.example.shopcode.interfaces.PayType;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet choosing WeChat or Alipay for an unpaid order. The choice is reported once, then
 * the sheet closes.
 */
public class PayBottomDialog extends BottomSheetDialog {

    public interface PayListener {
        void payClick(PayType type);
    }

    public PayBottomDialog(Context context, PayListener listener) {
        super(context);
        setContentView(R.layout.dialog_pay_bottom);
        // design_bottom_sheet is Material's sheet container. Clearing its background lets the
        // layout's own shape show through.
        findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.delete).setOnClickListener(v -> dismiss());
        RadioGroup rgPay = findViewById(R.id.rg_pay);
        rgPay.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than rb_alipaypay maps to WX_PAY. The sheet closes right away,
            // so choosing again needs a new sheet.
            listener.payClick(checkedId == R.id.rb_alipaypay ? PayType.ALI_PAY : PayType.WX_PAY);
            dismiss();
        });
    }
}
