/*
 * Runs the account settings screen. It holds the back button, opens the user agreement and privacy
 * pages in an outside viewer, and asks for confirmation before logging out. Every time the screen
 * comes to the front, it requests the user's message data, whose phone number fills `phonenum`,
 * and it also requests the user data. Each response returns through `onSuccess` with the tag given
 * to `request.get`, and the tag picks the branch. A logout response wipes the stored "user_table"
 * values, blanks the token in both static holders and posts a `MymessageStateBean` on EventBus.
 */
package com.example.shopcode.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.R;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.MymessageStateBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MysetupActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {

    RelativeLayout rl_bindphone;
    RelativeLayout rl_protocol;
    RelativeLayout rl_policy;
    RelativeLayout rl_quit;
    RelativeLayout conleftarrow;
    TextView phonenum;
    /**
     * Set to true when a myMessage response is parsed and to false after logout.
     */
    private boolean isLogin =false;
    /**
     * Built when the field is initialised with this activity as the callback, so every response
     * comes back to `onSuccess` or `onFailed`.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    private BottomSheetDialog bottomSheetDialog;
    private View bottomView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysetup);

        conleftarrow = findViewById(R.id.conleftarrow);
        rl_bindphone = findViewById(R.id.rl_bindphone);
        rl_protocol = findViewById(R.id.rl_protocol);
        rl_policy = findViewById(R.id.rl_policy);
        rl_quit = findViewById(R.id.rl_quit);
        phonenum = findViewById(R.id.phonenum);
        // Listeners are wired only after every `findViewById` above has run, because `jump`
        // dereferences these fields straight away.
        jump();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only at creation, so the phone number is
        // fetched again each time the screen is shown.
        ismymessage();
        isLogin();
    }

    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW gives the page to whatever app handles the link; this activity shows
                // no content of its own for it.
                Uri uri = Uri.parse("http://shop.mallapp.example/#/pages/userdeal/index");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });

        rl_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://shop.mallapp.example/#/pages/privacydeal/index");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });

        rl_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap, so no dialog state carries over between taps.
                AlertDialog quitDialog = new AlertDialog.Builder(MysetupActivity.this).create();
                quitDialog.setMessage("确认退出登录？");

                // The empty listener is enough, because AlertDialog closes itself after any of its
                // buttons is pressed.
                quitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Local user data is wiped as soon as the user confirms, before the server
                        // answers; `onSuccess` clears it again on success.
                        SPUtils.getInstance("user_table").clear();//清除已存储内容
                        quit();
                    }
                });
                quitDialog.show();
            }
        });
    }

    /**
     * Sends the current `ConfigValue.token`; the reply is handled under the tag "isLoginOut".
     */
    private void quit() {
        Map<String, String> params = new HashMap<>();
        params.put("token",ConfigValue.token);
        request.get("https://api.mallapp.example/index.php//Login/tLogin", params, "isLoginOut");
    }

    /**
     * Sends an empty parameter map. `onSuccess` has no branch for the "isLogin" tag, so its
     * response causes no change here.
     */
    private void isLogin() {
        Map<String, String> params = new HashMap<>();
        request.get("https://api.mallapp.example/index.php//user/mydata", params, "isLogin");
    }

    private void ismymessage() {
        Map<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.mallapp.example/index.php//user/myMessage", params, "myMessage");
    }

    @Override
    public void onSuccess(String data, String tag) {
        // Only the "isLoginOut" and "myMessage" tags are handled; other tags are ignored.
        if ("isLoginOut".equals(tag)) {
            isLogin = false;
            SPUtils.getInstance("user_table").clear();
            // The chained assignment sets both static token fields to the same empty string.
            RequestUtilByOk.token = ConfigValue.token = "";
            EventBus.getDefault().post(new MymessageStateBean());
            Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
        } else if ("myMessage".equals(tag)) {
            // The anonymous TypeToken keeps the generic argument, so `data` is read as a
            // `MymessageStateBean` rather than a plain map.
            BaseJsonBean<MymessageStateBean> stateBaseJsonBean = GsonUtils.fromJson(data, new TypeToken<BaseJsonBean<MymessageStateBean>>() {
            }.getType());
            isLogin = true;
            String user_tel = stateBaseJsonBean.getData().getUser_tel();
            phonenum.setText(user_tel);
        }
    }

    @Override
    public void onFailed() {

    }
}
