/*
 * Reuses QuitDialog's layout, buttons and callback wiring, changing only the tv_content text once
 * super has set the layout.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.widget.TextView;

import com.example.shopcode.R;

/**
 * Account logout confirm: QuitDialog with its own question.
 */
public class LogoutDialog extends QuitDialog {

    public LogoutDialog(Context context) {
        super(context);
        ((TextView) findViewById(R.id.tv_content)).setText("确定要注销账号吗？");
    }
}
