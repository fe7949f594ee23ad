/*
 * Runs the new-address form. The user types a name, phone and detail address, picks province, city
 * and county on a wheel picker, may tick default, and may fill the detail address from the map
 * screen. The map result arrives as an AddressEvent over EventBus, so the activity registers in
 * initView and unregisters in onDestroy. Saving checks the phone first, then the required fields,
 * and posts the form. On success it posts an AddAddressInfoSuccessEvent, sets RESULT_OK and
 * closes.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.R;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.event.AddAddressInfoSuccessEvent;
import com.example.shopcode.event.AddressEvent;
import com.example.shopcode.utils.RequestUtilByOk;
import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.littlespider.junelibrary.BaseActivity;
import com.littlespider.junelibrary.BaseJsonBean;
import com.ruffian.library.widget.RTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddaddressActivity extends BaseActivity implements RequestUtilByOk.RequestCallback {

    RequestUtilByOk request = new RequestUtilByOk(this);

    Button btncancle;
    Button btnsave;
    RTextView rtv_save;
    TextView name;
    TextView tel;
    TextView sheng;
    TextView address;
    TextView housenum;
    TextView is_default;
    TextView tvArea;
    ImageView iv_location;
    RelativeLayout conleftarrow;

    /**
     * The picked region names joined with no separator and sent as sheng; it stays empty if the
     * picker is never used, and a save still goes through.
     */
    String addressArea = "";
    /**
     * Sent as is_default: "1" while the box is ticked, "0" otherwise, always following the
     * checkbox's last change.
     */
    String isdefault = "0";

    @Override
    protected void initView() {
        super.initView();
        // Pairs with the unregister in onDestroy; without it, getAddress never receives the map
        // result.
        EventBus.getDefault().register(this);
        btncancle = findViewById(R.id.btncancle);
        btnsave = findViewById(R.id.btnsave);
        rtv_save = findViewById(R.id.rtv_save);
        name = findViewById(R.id.name);
        tel = findViewById(R.id.tel);
        address = findViewById(R.id.address);
        housenum = findViewById(R.id.housenum);
        tvArea = findViewById(R.id.tv_area);
        iv_location = findViewById(R.id.iv_location);
        tvArea.setOnClickListener( view ->{
            AddressPicker picker = new AddressPicker(this);
            picker.setAddressMode(0);
            picker.setOnAddressPickedListener(new OnAddressPickedListener() {
                @Override
                public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
                    // The request gets the names run together, while the label shows them split by
                    // slashes; for example, A, B and C are sent as "ABC" and shown as "A/B/C".
                    addressArea = province.getName() + city.getName() + county.getName();
                    tvArea.setText(String.format("%s/%s/%s", province.getName(), city.getName(), county.getName()));
                }
            });
            picker.show();
        });
        CheckBox cbDefault = findViewById(R.id.cb_default);
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isdefault = b ? "1" : "0";
            }
        });
        conleftarrow = findViewById(R.id.conleftarrow);
        jump();
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(AddaddressActivity.this, MapActivity.class);
                // No result is read back from this start; the chosen location arrives later
                // through getAddress.
                AddaddressActivity.this.startActivity(intent1);
            }
        });
    }

    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    finish();
            }
        });
        btncancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rtv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getaddress();
            }
        });
    }

    /**
     * The phone is checked before anything else, so a bad number gets the phone toast even when
     * other fields are empty. Name, phone and detail address must be non-empty, while house number
     * and region are sent even when blank.
     */
    private void getaddress() {
        String userName = name.getText().toString();
        String telphone = tel.getText().toString();
        String detailAddress = address.getText().toString();
        String housenumber = housenum.getText().toString();
        // Together with isMobile's whole-string match, this accepts only 11-digit numbers with a
        // listed prefix; for example, "13812345678" passes, and a 12-digit number fails in
        // isMobile.
        if (telphone.length() >= 11 && isMobile(telphone)) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(telphone) || TextUtils.isEmpty(detailAddress)) {
                Toast.makeText(this, "信息不能为空", Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> params = new HashMap();
                params.put("token", ConfigValue.token);
                params.put("name", userName);
                params.put("tel", telphone);
                params.put("sheng", addressArea);
                params.put("address", detailAddress);
                params.put("doorplate",housenumber);
                params.put("is_default", isdefault);
                request.post("https://api.mall.example/index.php//address/addaddress", params,"addaddress");
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onFailed() {

    }
    @Override
    public void onSuccess(String msg, String tag) {
        // Only code 1 on the addaddress tag counts as success; any other reply leaves the form
        // open with no message.
        BaseJsonBean commonBean = GsonUtils.fromJson(msg,BaseJsonBean.class);
        if(commonBean.getCode() == 1 && "addaddress".equals(tag)){
            ToastUtils.showShort("添加成功");
            EventBus.getDefault().post(new AddAddressInfoSuccessEvent());
            // RESULT_OK reaches a caller that started this screen for a result, and the event
            // above reaches any screen subscribed to it.
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * 获取定位地址
     * @param addressEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddress(AddressEvent addressEvent){
        // Runs on the main thread because of the subscription's thread mode, so it may set the
        // field; an empty address keeps what the user typed.
        if (!TextUtils.isEmpty(addressEvent.getAddress())){
            address.setText(addressEvent.getAddress());
        }
    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_addaddress;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps EventBus from holding this instance and delivering events to its
        // destroyed views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * matches() covers the whole string, so the input must be one of the listed three-digit
     * prefixes followed by exactly eight digits. For example, "13812345678" gives "138" for
     * 13[0-9] and "12345678" as the eight digits, so it is true; "12012345678" fails at the
     * prefix, so it is false.
     */
    public static boolean isMobile(String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        //验证手机号
        p = Pattern.compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}");
        m = p.matcher(str);
        b = m.matches();
        return b;
    }

}
