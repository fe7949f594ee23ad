/*
 * Binds CommodityInfoBean items to item_allcomm rows: an image that Glide loads from imageBase
 * plus the item's photo path, the price after a yen sign, the product name and the sold figure.
 */
package com.example.shopcode.adapter;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CommodityInfoBean;

import java.util.List;

public class AllcommAdapter  extends BaseQuickAdapter<CommodityInfoBean, BaseViewHolder> {
    /**
     * Prefix placed before every photo path to form the image URL; nothing in this class changes
     * it after construction.
     */
    String imageBase = "";
    public AllcommAdapter(List<CommodityInfoBean> data) {
        super(R.layout.item_allcomm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommodityInfoBean item) {
        //这里的helper.setText()方法,跟进去会发现,是操作子项里面的textView或者buttion等需要用到文本事件的控件
        String url = imageBase+item.getPhoto_x();
        ImageFilterView imageView = helper.getView(R.id.iv_head);

        //根据图片的url使用Glide设置图片
        Glide.with(getContext())
                .load(url)
                .into(imageView);
        // The yen sign is joined directly to the value, so a price of 12.5 shows as ¥12.5.
        helper.setText(R.id.money, "¥" + item.getPro_price());
        helper.setText(R.id.tv_name,item.getPro_name());
        helper.setText(R.id.sale,item.getPro_sold());
    }
}
