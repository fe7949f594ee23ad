/*
 * Binds search results to item_commodity rows, showing the name, price with a yuan sign and
 * today's sales, and loading the photo into an ImageFilterView through Glide.
 */
package com.example.shopcode.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CommodityInfoBean;

import java.util.List;

public class SearchRecycleViewAdapter extends BaseQuickAdapter<CommodityInfoBean, BaseViewHolder> {
    public SearchRecycleViewAdapter(@Nullable List<CommodityInfoBean> data) {
        super(R.layout.item_commodity, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CommodityInfoBean commodityInfoBean) {
        baseViewHolder.setText(R.id.tv_name, commodityInfoBean.getPro_name());

        baseViewHolder.setText(R.id.money, String.format("¥%s", commodityInfoBean.getPro_price()));

        // A pro_sold of "120" shows as "今日销量120".
        baseViewHolder.setText(R.id.sales, String.format("今日销量%s", commodityInfoBean.getPro_sold()));

        String imgUrl = commodityInfoBean.getPhoto_x();
        ImageFilterView view = baseViewHolder.getView(R.id.iv_icon);
        // Glide loads the image asynchronously into the view of the row being bound.
        Glide.with(getContext())
                .load(imgUrl)
                .into(view);
    }

}
