/*
 * Lists the user's saved addresses and offers adding, editing, deleting, marking a default, or
 * picking one. All network calls go through one RequestUtilByOk, and onSuccess dispatches each
 * reply by its tag: "address_list", "deladdress:<id>" or "set_default". The address list object is
 * shared with the adapter, so every reply changes it in place and then calls notifyDataSetChanged.
 * The empty placeholder is toggled from the list size. The list is fetched again in initData, in
 * onResume, after a result with RESULT_OK from the add or edit screen, and after every set-default
 * reply.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.shopcode.R;
import com.example.shopcode.adapter.MyAddressRecycleViewAdapter;
import com.example.shopcode.beans.AddressBean;
import com.example.shopcode.beans.AddressListParentBean;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.event.AddAddressInfoSuccessEvent;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseActivity;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyaddressActivity extends BaseActivity implements RequestUtilByOk.RequestCallback {


    RecyclerView addressrecycle;
    RelativeLayout conleftarrow;
    Button btnaddress,delete;
    ImageView edit;
    MyAddressRecycleViewAdapter adapter;
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * This same instance is handed to the adapter. It must only be changed with clear, addAll or
     * removeIf, never reassigned, or the adapter would keep showing the old list.
     */
    List<AddressBean> data = new ArrayList<>();
    RelativeLayout rlEmpty;

    @Override
    protected void initView() {
        super.initView();
        addressrecycle = findViewById(R.id.addressrecycle);
        conleftarrow = findViewById(R.id.conleftarrow);
        btnaddress = findViewById(R.id.btnaddress);
        edit = findViewById(R.id.edit);
        delete = findViewById(R.id.delete);
        rlEmpty =findViewById(R.id.rl_empty);

        adapter= new MyAddressRecycleViewAdapter(data);
        addressrecycle.setAdapter(adapter);
        addressrecycle.setLayoutManager(new LinearLayoutManager(this));

        getAdd();
        // Must run after the adapter is created above, because it registers click listeners on it.
        recyclerListeners();
    }

    @Override
    public void onFailed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. After a successful add or edit, onActivityResult
        // also fetches. Each reply clears the list before refilling it, so repeated fetches do not
        // duplicate rows.
        getAddressData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by the add and edit launches, so either one triggers a reload.
        if (requestCode==0 && resultCode==RESULT_OK){
            getAddressData();
        }
    }

    @Override
    protected void initData() {
        getAddressData();
    }

    private void getAddressData(){
        HashMap<String,String>requestParam = new HashMap<>();
        requestParam.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//address/addressIndex",requestParam,"address_list");
    }



    private void setDefAddress(String addId){
        HashMap<String,String>requestParam = new HashMap<>();
        requestParam.put("add_id",addId);
        // Only add_id is sent here, while the list and delete calls also send the token.
        request.get("https://api.shop.example/index.php//address/editMo",requestParam,"set_default");
    }

    private void getDeladdressData(String id){
        HashMap<String,String>requestParam = new HashMap<>();
        requestParam.put("add_id",id);
        requestParam.put("token", ConfigValue.token);
        // The id travels in the tag so the reply can find its row. For example, id "42" gives the
        // tag "deladdress:42".
        request.get("https://api.shop.example/index.php//address/deladdress",requestParam,"deladdress:" + id);
    }


    @Override
    protected int getResLayout() {
        return R.layout.activity_myaddress;
    }

    private  void getAdd() {
//        返回我地址
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
//        添加收货地址
        btnaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MyaddressActivity.this,AddaddressActivity.class);
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onSuccess(String jsonResult, String tag) {
        if("address_list".equals(tag)){
            try {
                AddressListParentBean addressListBean = GsonUtils.fromJson(jsonResult,new TypeToken<AddressListParentBean>(){}.getType());
                if (addressListBean.getCode()==1) {
                    List<AddressBean> addressList = addressListBean.getContent();
                    // Cleared and refilled rather than replaced, to keep the list instance shared
                    // with the adapter.
                    data.clear();
                    data.addAll(addressList);
                    // data is never null here, so in practice only the size decides whether the
                    // placeholder shows.
                    if(data == null|| data.size() == 0){
                        rlEmpty.setVisibility(View.VISIBLE);
                    }else{
                        rlEmpty.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    data.clear();
                    adapter.notifyDataSetChanged();
                    rlEmpty.setVisibility(View.VISIBLE);
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }else if(tag.startsWith("deladdress:")){
            BaseJsonBean deleteBean = GsonUtils.fromJson(jsonResult,BaseJsonBean.class);
            if (deleteBean.getCode()== 1){
                // The row whose id was sent, which the tag carries, is removed instead of
                // reloading the list.
                data.removeIf(row -> tag.equals("deladdress:" + row.getId()));
                if(data == null|| data.size() == 0){
                    rlEmpty.setVisibility(View.VISIBLE);
                }else{
                    rlEmpty.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // Posted only after a confirmed delete, so EventBus subscribers that hold address
                // data can refresh.
                EventBus.getDefault().post(new AddAddressInfoSuccessEvent());
            }
        }else if("set_default".equals(tag)){
            BaseBean baseBean = GsonUtils.fromJson(jsonResult, BaseBean.class);
            // Both outcomes reload the list, so the optimistic default flag set in the click
            // handler is replaced by the server's state. A failure also shows the server's
            // message.
            if (baseBean.getCode() == 1) {
                getAddressData();
            } else {
                ToastUtils.showShort(baseBean.getMsg());
                getAddressData();
            }
        }else if("address_list".equals(tag)){
            AddressListParentBean addressListBean = GsonUtils.fromJson(jsonResult,new TypeToken<AddressListParentBean>(){}.getType());
            if (addressListBean.getCode()==0) {
                data.clear();
                adapter.notifyDataSetChanged();
                if(data == null|| data.size() == 0){
                    rlEmpty.setVisibility(View.VISIBLE);
                }else{
                    rlEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    private void recyclerListeners() {
        // Only these three child views fire onItemChildClick; a tap anywhere else on a row goes to
        // onItemClick.
        adapter.addChildClickViewIds(R.id.edit,R.id.delete,R.id.rl_default);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Picking a row writes its fields into the launching intent, returns RESULT_OK and
                // closes. This is how a caller that started this screen for a result receives the
                // chosen address.
                AddressBean bean = data.get(position);
                Intent intent =getIntent();
                intent.putExtra("addressId",bean.getId());
                intent.putExtra("name",bean.getName());
                intent.putExtra("tel",bean.getTel());
                intent.putExtra("sheng",bean.getSheng());
                intent.putExtra("address",bean.getAddress());
                intent.putExtra("doorplate",bean.getDoorplate());
                intent.putExtra("default",bean.getIs_default());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String addressId = data.get(position).getId();
                if (view.getId() == R.id.edit) {
                    Intent intent = new Intent(MyaddressActivity.this, EditaddressActivity.class);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("default",data.get(position).getIs_default());
                    startActivityForResult(intent,0);
                } else if (view.getId() == R.id.delete) {
                    getDeladdressData(addressId);
                } else if (view.getId() == R.id.rl_default) {
                    // Only a row not already marked "1" is flagged locally and sent to the server.
                    // Other rows keep their old flag until the reload that follows the set-default
                    // reply.
                    if (!"1".equals(data.get(position).getIs_default())) {
                        data.get(position).setIs_default("1");
                        setDefAddress(data.get(position).getId());
                    }
                    // Runs even when the row was already the default, which simply redraws the
                    // list.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
