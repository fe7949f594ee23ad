/*
 * Binds each AkinBean to an item_akin row. The row's money text gets the item's getPro_price_hui
 * value as-is, and Glide loads its iv_head image from the item's getPhoto_x URL.
 */
package com.example.shopcode.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.AkinBean;

import java.util.List;

public class Akinadapter extends BaseQuickAdapter<AkinBean, BaseViewHolder> {
    public Akinadapter(List<AkinBean> data) {
        super(R.layout.item_akin, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AkinBean item) {
        //这里的helper.setText()方法,跟进去会发现,是操作子项里面的textView或者buttion等需要用到文本事件的控件
        helper.setText(R.id.money, item.getPro_price_hui());

        // Glide loads asynchronously into the recycled view and replaces whatever image an earlier
        // binding of this row requested.
        String url = item.getPhoto_x();
        ImageView imageView = helper.getView(R.id.iv_head);

        //根据图片的url使用Glide设置图片
        Glide.with(getContext())
                .load(url)
                .into(imageView);
    }
}
