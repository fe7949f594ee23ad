/*
 * Shows the current name from the "name" extra in an edit field and posts an edited name with the
 * stored token to the update-name endpoint. The screen closes only after the server replies with
 * code 1. The back arrow and cancel close it without sending anything. initData writes into
 * etName, so it relies on initView having bound the field first.
 */
package com.example.shopcode.activity.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.R;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.utils.RequestUtilByOk;
import com.littlespider.junelibrary.BaseActivity;

import java.util.HashMap;

public class EditnameActivity extends BaseActivity implements View.OnClickListener, RequestUtilByOk.RequestCallback {


    RelativeLayout conleftarrow;
    EditText etName;

    /**
     * Built with this activity as the callback, so replies come back to onSuccess or onFailed
     * along with the tag given to post.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void initView() {
        super.initView();
        conleftarrow = findViewById(R.id.conleftarrow);
        etName = findViewById(R.id.et_name);
        conleftarrow.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is absent the value is null, and the field is left empty.
        String name = getIntent().getStringExtra("name");
        etName.setText(name);
    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_editname;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                String nameStr = etName.getText().toString();
                // Empty text sends no request and keeps the screen open. Whitespace-only text is
                // still sent, because isEmpty checks only the length.
                if (!TextUtils.isEmpty(nameStr)) {
                    updateName(nameStr);
                }
                break;
            case R.id.cancel:
            case R.id.conleftarrow:
                finish();
                break;
        }
    }

    private void updateName(String str) {
        HashMap<String,String> requestParam = new HashMap<>();
        requestParam.put("name",str);
        requestParam.put("token", ConfigValue.token);
        // The "update_name" tag is what onSuccess matches to route this reply.
        request.post("https://api.shop.example/index.php//user/updateName",requestParam,"update_name");
    }

    @Override
    public void onSuccess(String jsonResult, String tag) {
        if("update_name".equals(tag)){
            BaseJsonBean baseJsonBean = GsonUtils.fromJson(jsonResult,BaseJsonBean.class);
            // Any other code shows nothing and leaves the screen open, so the user can edit and
            // save again.
            if(baseJsonBean.getCode()== 1){
                ToastUtils.showShort(baseJsonBean.getMsg());
                finish();
            }
        }

    }

    /**
     * Network failures are ignored and the user stays on this screen with the entered text.
     */
    @Override
    public void onFailed() {

    }
}
