/*
 * Binds AddressBean items to item_myaddress rows. Each row shows the name and phone, an address
 * line that joins the sheng, address and doorplate values with no separators, and an icon that
 * marks the default address.
 */
package com.example.shopcode.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.AddressBean;

import java.util.List;

public class MyAddressRecycleViewAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

    public MyAddressRecycleViewAdapter(List<AddressBean> data) {
        super(R.layout.item_myaddress, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressBean item) {
        helper.setText(R.id.name, item.getName());

        helper.setText(R.id.phone, item.getTel());

        helper.setText(R.id.address, String.format("%s%s%s", item.getSheng(), item.getAddress(), item.getDoorplate()));

        ImageView icon = helper.getView(R.id.rl_default);
        // Only the exact string "1" counts as default; any other value, null included, shows the
        // unaddress icon.
        if ("1".equals(item.getIs_default())) {
            icon.setImageResource(R.mipmap.address_icon);
        } else {
            icon.setImageResource(R.mipmap.unaddress_icon);
        }

    }
}
