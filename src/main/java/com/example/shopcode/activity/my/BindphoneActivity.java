/*
 * Binds a phone number to the account in two steps: a verification code is requested for the typed
 * number, then the number and the code are posted together. phoneVerify wires the back, code and
 * confirm buttons. Both requests go through the shared request helper and return to onSuccess.
 * After a code is sent, onSuccess starts a 60-second countdown on the code button; after a
 * successful bind, it closes the screen.
 */
package com.example.shopcode.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.R;
import com.example.shopcode.beans.TimeCount;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.LoginActivity;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 */
public class BindphoneActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback, View.OnClickListener {
    EditText ed_phone;
    EditText ed_code;
    Button btn_code;
    Button btn_sure;
    RelativeLayout conleftarrow;
    /**
     * Replies to both requests arrive in onSuccess and are told apart by tag.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        ed_phone = findViewById(R.id.ed_phone);
        ed_code = findViewById(R.id.ed_code);
        btn_code = findViewById(R.id.btn_code);
        btn_sure = findViewById(R.id.btn_sure);
        // phoneVerify later assigns a lambda to this button, and that lambda replaces this
        // listener.
        btn_sure.setOnClickListener(this);
        conleftarrow = findViewById(R.id.conleftarrow);
        phoneVerify();
    }

    private void getverifyLogin() {
        // The field is read again at send time, after the click handler has validated it.
        String phone = ed_phone.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        Log.d("mz--", "getverifyLogin: "+phone);
        request.post("https://api.store.example/index.php/" + "/login/loginTel",
                params, "verifyLogin");
    }

    //绑定手机号
    private void bindPhone(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // Posts whatever is in the phone field when confirm is tapped, which need not be the
        // number the code was sent to.
        request.post("https://api.store.example/index.php/" + "/Login/bindTel",
                params, "bind_phone");
    }

    /*
    手机号验证
     */
    private void phoneVerify() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A code is requested only for a non-empty number that passes LoginActivity.isMobile.
        // The request goes to loginTel.
        btn_code.setOnClickListener(view -> {
            String phone = ed_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort("请先输入手机号码");
            } else if (!LoginActivity.isMobile(phone)) {
                ToastUtils.showShort("请输入正确的手机号码");
            } else {
                getverifyLogin();//获取验证码
            }
        });
        btn_sure.setOnClickListener(view -> {
            String code = ed_code.getText().toString();
            // An empty code does nothing and shows no message; the phone field is not checked
            // again here.
            if (!TextUtils.isEmpty(code)) {
                //绑定手机号
                bindPhone(ed_phone.getText().toString(), code);
            }
        });
    }

    @Override
    public void onSuccess(String result, String tag) {
        //判断是否请求成功
        BaseJsonBean<String> resultbean = GsonUtils.fromJson(result, BaseJsonBean.class);
        if (resultbean.getCode() == 1) {
            if ("verifyLogin".equals(tag)) {//获取验证码
                // 60000 ms gives a 60-second countdown on btn_code, and it starts only after the
                // server confirms the code was sent.
                TimeCount timeCount = new TimeCount(this, 60000L, btn_code);
                timeCount.start();
            } else if ("bind_phone".equals(tag)) {//绑定手机号
                ToastUtils.showShort("绑定成功");
                finish();
            }
        } else {
            // Any code other than 1, for either request, shows the server's message.
            ToastUtils.showShort(resultbean.getMsg());
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onClick(View view) {

    }
}
