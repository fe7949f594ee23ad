/*
 * Binds each commodity to an item_burst row with its name, price, sales count, description and an
 * original-price line, and loads its photo into a RoundImageView through Glide. The sales text
 * gets the R.font.ziti typeface on every bind.
 */
package com.example.shopcode.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.views.RoundImageView;

import java.util.List;

public class RecycleViewAdapter extends BaseQuickAdapter<CommodityInfoBean, BaseViewHolder> {

    public RecycleViewAdapter(@Nullable List<CommodityInfoBean> data) {
        super(R.layout.item_burst, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CommodityInfoBean classifiedChildsBean) {
        baseViewHolder.setText(R.id.tv_name, classifiedChildsBean.getPro_name());

        // The price string is inserted as given, so "19.9" shows as "¥19.9"; the same price also
        // fills the 原价 line below.
        baseViewHolder.setText(R.id.money, String.format("¥%s", classifiedChildsBean.getPro_price()));

        baseViewHolder.setText(R.id.sales, String.format(classifiedChildsBean.getPro_sold()));

        TextView tv = baseViewHolder.getView(R.id.sales);

        // Set on every bind so that each reused row also gets the typeface.
        tv.setTypeface(ResourcesCompat.getFont(getContext() , R.font.ziti));

        baseViewHolder.setText(R.id.comm_name, classifiedChildsBean.getPro_content());

        baseViewHolder.setText(R.id.original, "原价： " + classifiedChildsBean.getPro_price());

        String imgUrl = classifiedChildsBean.getPhoto_x();
        // Glide loads the photo URL into the rounded view with the adapter's context.
        RoundImageView view = baseViewHolder.getView(R.id.iv_icon);
        Glide.with(getContext())
                .load(imgUrl)
                .into(view);
    }

}
