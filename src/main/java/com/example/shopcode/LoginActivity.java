/*
 * Signs a user in by phone number and SMS code: one button checks the number and asks for a code,
 * the login button sends number and code, and onSuccess handles both replies by their request tag.
 * A successful code request starts a 60-second countdown on the code button. A successful login
 * stores the returned token in ConfigValue, the "user_table" preferences and RequestUtilByOk, then
 * closes the screen. Any reply whose code is not 1 shows the server's message.
 */
package com.example.shopcode;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.LoginBean;
import com.example.shopcode.beans.TimeCount;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseActivity;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener, RequestUtilByOk.RequestCallback {
    EditText phonenum;
    EditText phoneVerify;
    Button btn_phoneVerify;
    Button login;
    RelativeLayout conleftarrow;
    /**
     * Takes this activity as its callback, so every reply to request.post comes back through
     * onSuccess with the tag given at the call.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected int getResLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        phonenum = findViewById(R.id.phonenum);
        phoneVerify = findViewById(R.id.phoneVerify);
        btn_phoneVerify = findViewById(R.id.btn_phoneVerify);
        login = findViewById(R.id.login);
        conleftarrow = findViewById(R.id.conleftarrow);
        // phoneVerify() below replaces this listener with one that calls getphoneLogin, so the
        // empty onClick is not what this button runs.
        login.setOnClickListener(this);
        phoneVerify();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    private void getverifyLogin() {
        String phone = phonenum.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        request.post("https://api.shop.example/index.php//login/loginTel", map, "verifyLogin");

    }

    private void getphoneLogin() {
        String phone = phonenum.getText().toString();
        String code = phoneVerify.getText().toString();
        // Number and code are sent as typed; the isMobile check only guards the code request.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        request.post("https://api.shop.example/index.php//login/verifyCode", map, "phoneLogin");

    }

    private void phoneVerify() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An empty or malformed number stops here with a toast, so no code request is sent for it.
        btn_phoneVerify.setOnClickListener(view -> {
            String phone = phonenum.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(LoginActivity.this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isMobile(phone)) {
                Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            getverifyLogin();
        });

        login.setOnClickListener(view -> getphoneLogin());

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onSuccess(String json, String tag) {

        if ("login_verify".equals(tag)) {
            LoginBean loginBean = GsonUtils.fromJson(json, LoginBean.class);
            loginBean.getCode();
            String token = loginBean.getToken();
            SPUtils.getInstance("user_table").put("token", token);
        }

        // Every reply is first read as BaseJsonBean only for its code and msg; the full LoginBean
        // is parsed only once the tag and code show it is a login reply.
        BaseJsonBean baseBean = GsonUtils.fromJson(json, BaseJsonBean.class);

        if (baseBean.getCode() == 1) {
            if ("phoneLogin".equals(tag)) {
                ToastUtils.showShort("登录成功!");
                LoginBean bean = GsonUtils.fromJson(json, new TypeToken<LoginBean>() {
                }.getType());
                ConfigValue.token = bean.getToken();
                SPUtils.getInstance("user_table").put("token", ConfigValue.token);
                RequestUtilByOk.token = ConfigValue.token;
                finish();
            } else if ("verifyLogin".equals(tag)) {
                // Runs TimeCount on the code button for 60000 ms, that is 60 seconds.
                new TimeCount(this, 60000L, btn_phoneVerify).start();
            }

        } else {
            ToastUtils.showShort(baseBean.getMsg());
        }
    }

    /**
     * Accepts exactly 11 digits: a three-digit prefix from the listed sets, such as 138 or 166,
     * then eight more. matches() needs the whole string, so "13812345678" passes while
     * "12812345678" or a 12-digit number fails.
     */
    public static boolean isMobile(String phone) {
        String phone_regex = "^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}";
        Pattern p = Pattern.compile(phone_regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

}
