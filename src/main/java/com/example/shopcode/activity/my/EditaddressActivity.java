/*
 * Edits or deletes one saved delivery address, identified by the "addressId" extra. onCreate wires
 * the views, registers with EventBus and requests the address. onSuccess dispatches on the request
 * tag: "show_address" fills the form, while a code of 1 on "editaddress" or "deladdress" shows a
 * toast, returns RESULT_OK and finishes. The detailed-address field can be filled by the server,
 * by the map screen's result under request code 1, or by an AddressEvent on the main thread. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.example.shopcode.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.example.shopcode.R;
import com.example.shopcode.beans.AddressBean;
import com.example.shopcode.beans.AddressShowParentBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.event.AddressEvent;
import com.example.shopcode.utils.RequestUtilByOk;
import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.littlespider.junelibrary.BaseJsonBean;
import com.ruffian.library.widget.RTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditaddressActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback,View.OnClickListener{
    RelativeLayout conleftarrow;
    EditText name,phone,housenum,address;//收货人、手机号、门牌号、详细地址
    TextView area;
    ImageView iv_location;//地图
    RTextView rtv_save,rtv_delete;
    Button btnsave,btndelete;
    ImageView iv_default;
    String addressId;//地址id
    AddressBean addressBean;//地址信息实体类
    /**
     * isdefault is sent as the "is_default" value and holds only "0" or "1", as set by the
     * checkbox listener.
     */
    String isdefault = "0",addressArea="";//是否默认，地址

    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddress);
        EventBus.getDefault().register(this);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        area = findViewById(R.id.area);
        area.setOnClickListener(view -> {
            AddressPicker picker = new AddressPicker(EditaddressActivity.this);
            picker.setAddressMode(0);//省市区
            picker.setOnAddressPickedListener(new OnAddressPickedListener() {
                @Override
                public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
                    // addressArea joins the three names with no separator, while the area text
                    // shown, and later sent as "sheng", joins them with slashes, for example
                    // "A/B/C".
                    addressArea = province.getName() + city.getName() + county.getName();
                    area.setText(String.format("%s/%s/%s", province.getName(), city.getName(), county.getName()));
                }
            });
            picker.show();
        });
        address = findViewById(R.id.address);
        housenum = findViewById(R.id.housenum);
        btnsave = findViewById(R.id.btnsave);
        btnsave.setOnClickListener(this);
        rtv_save = findViewById(R.id.rtv_save);
        rtv_save.setOnClickListener(this);
        btndelete = findViewById(R.id.btndelete);
        btndelete.setOnClickListener(this);
        rtv_delete = findViewById(R.id.rtv_delete);
        rtv_delete.setOnClickListener(this);
        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_location = findViewById(R.id.iv_location);
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks before copying the "detail"
                // extra into the address field.
                startActivityForResult(new Intent(EditaddressActivity.this, MapActivity.class), 1);
            }
        });
        Intent intent = getIntent();
        addressId = intent.getStringExtra("addressId");
        String isDefault1 = intent.getStringExtra("default");
        CheckBox checkBox = findViewById(R.id.cb_default);
        // The listener is attached before the initial setChecked below, so a "default" extra of
        // "1" also sets isdefault to "1"; in the reverse order the flag would stay "0" while the
        // box showed checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isdefault = b ? "1" : "0";
            }
        });
        if (!TextUtils.isEmpty(isDefault1) && "1".equals(isDefault1)) {
            checkBox.setChecked(true);
        }
        // Sends the load request with addressId; the form fields stay empty until onSuccess
        // handles the "show_address" response.
        showaddress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK return copies the text; a cancelled map screen leaves the
                    // address field as it was.
                    String detail = data.getStringExtra("detail");
                    address.setText(detail);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread so the EditText can be updated directly; an event with an empty
     * address is ignored rather than clearing the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddress(AddressEvent address_event){
        if (!TextUtils.isEmpty(address_event.getAddress())){
            address.setText(address_event.getAddress());
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        if ("show_address".equals(tag)){//编辑地址
            AddressShowParentBean addressShowBean = GsonUtils.fromJson(response, AddressShowParentBean.class);
            if (addressShowBean.getCode() == 1){
                addressBean = addressShowBean.getContent();
                name.setText(addressBean.getName());
                phone.setText(addressBean.getTel());
                address.setText(addressBean.getAddress());
                // The server's sheng value goes into the area text, so saving without using the
                // picker sends it back unchanged.
                area.setText(addressBean.getSheng());
                housenum.setText(addressBean.getDoorplate());
                String is_default = addressBean.getIs_default();
            }
        }else if("editaddress".equals(tag)){
            // Only code 1 closes the screen; any other code leaves the form open with no message.
            BaseJsonBean baseJsonBean = GsonUtils.fromJson(response, BaseJsonBean.class);
            if (baseJsonBean.getCode() == 1){
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }else if ("deladdress".equals(tag)){
            BaseJsonBean baseJsonBean = GsonUtils.fromJson(response, BaseJsonBean.class);
            if (baseJsonBean.getCode() == 1) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onFailed() {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the rtv_delete and rtv_save ids lead to a request, and delete is sent at once with
        // the current addressId.
        switch (v.getId()){
            case R.id.rtv_delete:
                getDeladdressData(addressId);
                break;
            case R.id.rtv_save:
                editaddress();
                break;
        }
    }

    private void showaddress(){
        HashMap<String, String> map = new HashMap<>();
        map.put("add_id",addressId);
        map.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//address/editaddress", map, "show_address");
    }

    /**
     * 删除收货地址
     */
    private void getDeladdressData(String addressId){
        HashMap<String, String> map = new HashMap<>();
        map.put("add_id",addressId);
        map.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//address/deladdress", map, "deladdress");
    }

    //编辑地址
    private void editaddress(){

        String username = name.getText().toString();
        String tel = phone.getText().toString();
        String sheng = area.getText().toString();
        String add = address.getText().toString();
        String housenu = housenum.getText().toString();
        // The phone check runs first, so an empty phone number gets the phone-number toast rather
        // than the empty-field one; the area text is not checked for emptiness.
        if (tel.length() < 11 || !isMobile(tel)){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(add) || TextUtils.isEmpty(housenu)){
            Toast.makeText(this, "信息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every field is sent, including unchanged ones, together with the current default flag
        // and the add_id that selects which record is updated.
        Map<String,String> params=new HashMap<>();
        params.put("add_id",addressId);
        params.put("token", ConfigValue.token);
        params.put("name", username);
        params.put("tel", tel);
        params.put("sheng", sheng);
        params.put("address", add);
        params.put("doorplate", housenu);
        params.put("is_default", isdefault);

        request.post("https://api.shop.example/index.php//address/editaddress",params,"editaddress");
    }

    /**
     * 手机号验证
     */
    public static boolean isMobile(String phoneNumber) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by eight
        // digits, and matches() requires the whole string to fit. For example "13812345678" passes
        // through 13[0-9], while "12012345678" fails at the prefix.
        Pattern p = Pattern
                .compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }
}
