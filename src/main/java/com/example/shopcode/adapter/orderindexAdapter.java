/*
 * Binds order items to rows inflated from activity_confirmorder, showing the product photo through
 * Glide, the name, the price from getPro_price_hui and the contents of the chosen specs joined by
 * commas.
 */
package com.example.shopcode.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.OrderindexBean;
import com.example.shopcode.beans.SpecCheckedBean;

import java.util.ArrayList;
import java.util.List;

public class orderindexAdapter extends BaseQuickAdapter<OrderindexBean.Orderindex, BaseViewHolder> {
    public orderindexAdapter(@Nullable List<OrderindexBean.Orderindex> data) {
        super(R.layout.activity_confirmorder, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrderindexBean.Orderindex orderindex) {
        String imgUrl = orderindex.getPhoto_x();
        ImageView view = baseViewHolder.getView(R.id.iv_icon);
        Glide.with(getContext())
                .load(imgUrl)
                .into(view);

        baseViewHolder.setText(R.id.commodityname, orderindex.getPro_name());

        baseViewHolder.setText(R.id.commoditymoney, orderindex.getPro_price_hui());

        // Each spec's content is followed by a comma, so "Red" and "XL" build "Red,XL,"; the last
        // comma is cut off below.
        StringBuffer stringBuffer = new StringBuffer();
        // getSpecs must return an ArrayList here, or the cast throws ClassCastException.
        ArrayList<SpecCheckedBean> specs = (ArrayList<SpecCheckedBean>) orderindex.getSpecs();
        for (SpecCheckedBean bean : specs) {
            stringBuffer.append(bean.getContent());
            stringBuffer.append(",");
        }
        // drop the trailing comma
        baseViewHolder.setText(R.id.content, stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "");

        StringBuffer contents = new StringBuffer();
    }
}
