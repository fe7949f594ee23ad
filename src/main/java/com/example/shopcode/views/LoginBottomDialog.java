/*
 * Full-window PopupWindow offering login. The constructor wires the close paths and the login
 * button, and registers a listener on the user_table preferences. When a non-empty token is
 * written there, the popup dismisses itself. dismiss unregisters that listener on every close
 * path.
 */
package com.example.shopcode.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.shopcode.LoginActivity;
import com.example.shopcode.R;

/**
 * Login sheet over the whole window. Its button opens LoginActivity; the sheet closes by itself
 * once a login stores a token in "user_table", so the callers' dismiss listeners see the new state.
 */
public class LoginBottomDialog extends PopupWindow {

    /**
     * Kept so that dismiss can unregister the listener from the same preferences object it was
     * registered with.
     */
    SharedPreferences sp;
    // Kept in a field: SharedPreferences holds its listeners only weakly.
    SharedPreferences.OnSharedPreferenceChangeListener tokenListener;

    public LoginBottomDialog(Activity activity) {
        // focusable true lets the popup take touches and the back key. MATCH_PARENT in both
        // directions makes its root cover the whole window.
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_login_bottom, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        // The dimmed area and the close button close the sheet.
        view.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        // The popup stays open while LoginActivity runs. Only the token listener or a tap on the
        // close paths dismisses it.
        view.findViewById(R.id.btn_login).setOnClickListener(v -> activity.startActivity(new Intent(activity, LoginActivity.class)));
        sp = activity.getSharedPreferences("user_table", Context.MODE_PRIVATE);
        // SharedPreferences calls this on the main thread for every key written. Writes to other
        // keys, and an empty token, are ignored, so only a stored login closes the popup.
        tokenListener = (prefs, key) -> {
            // Posted, so LoginActivity finishes storing the token everywhere first.
            if ("token".equals(key) && !TextUtils.isEmpty(prefs.getString(key, ""))) view.post(this::dismiss);
        };
        sp.registerOnSharedPreferenceChangeListener(tokenListener);
    }

    @Override
    public void dismiss() {
        // PopupWindow routes the back key and outside touches through dismiss, so unregistering
        // here covers every way the popup closes.
        sp.unregisterOnSharedPreferenceChangeListener(tokenListener);
        super.dismiss();
    }
}
