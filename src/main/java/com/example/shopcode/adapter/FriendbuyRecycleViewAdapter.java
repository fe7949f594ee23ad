/*
 * Binds CommodityInfoBean items to item_friendbuy rows: the name, the price as a yen sign followed
 * by the value, the sold figure, and an image that Glide loads from the photo URL.
 */
package com.example.shopcode.adapter;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CommodityInfoBean;

import java.util.List;

public class FriendbuyRecycleViewAdapter extends BaseQuickAdapter<CommodityInfoBean, BaseViewHolder> {
    //构造方法
    public FriendbuyRecycleViewAdapter(List<CommodityInfoBean> data) {
        super(R.layout.item_friendbuy, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommodityInfoBean item) {
        helper.setText(R.id.tv_name, item.getPro_name());
        // %s turns the price into text, so 9.9 shows as ¥9.9 and a null price shows as ¥null.
        helper.setText(R.id.money, String.format("¥%s",  item.getPro_price()));
        helper.setText(R.id.sales, String.format(item.getPro_sold()));

        String url = item.getPhoto_x();
        ImageFilterView imageView = helper.getView(R.id.iv_icon);
        Glide.with(getContext())
                .load(url)
                .into(imageView);
    }
}
