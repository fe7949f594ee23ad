/*
 * Binds category goods to item_sort rows, filling the name and the price with a yuan sign, loading
 * the photo into an ImageFilterView through Glide, and setting the shopping-cart icon.
 */
package com.example.shopcode.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CommodityInfoBean;

import java.util.List;

public class SortGoodsAdapter extends BaseQuickAdapter<CommodityInfoBean, BaseViewHolder> {
    public SortGoodsAdapter(@Nullable List<CommodityInfoBean> data) {
        super(R.layout.item_sort, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CommodityInfoBean classifiedChildsBean) {
        baseViewHolder.setText(R.id.tv_name, classifiedChildsBean.getPro_name());

        // The price string is inserted as given, so "8.5" shows as "¥8.5".
        baseViewHolder.setText(R.id.money, String.format("¥%s", classifiedChildsBean.getPro_price()));

        String imgUrl = classifiedChildsBean.getPhoto_x();
        // Glide loads the photo with the adapter's context into the row's ImageFilterView.
        ImageFilterView view = baseViewHolder.getView(R.id.iv_icon);
        Glide.with(getContext())
                .load(imgUrl)
                .into(view);

        // The icon is set on every bind, so a reused row gets it as well.
        ImageView img = baseViewHolder.getView(R.id.shoppingcart);
        if (classifiedChildsBean.isShoppingcart()) {
            img.setImageResource(R.mipmap.shoppingcart_icon);
        } else {
            img.setImageResource(R.mipmap.shoppingcart_icon);
        }
    }
}
