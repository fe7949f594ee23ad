package com.example.shopcode.adapter;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.BrowseBean;

import java.util.List;

/**
 * Inner row for one viewed product: image, price with "¥ " and name.
 */
public class BrowseCommAdapter extends BaseQuickAdapter<BrowseBean.Product, BaseViewHolder> {

    String imageBase = "";

    public BrowseCommAdapter(List<BrowseBean.Product> data) {
        super(R.layout.item_comm_browse, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseBean.Product product) {
        // The path is imageBase followed by the product photo; this class never assigns imageBase.
        String imagePath = imageBase+product.getPhoto_x();
        ImageFilterView imageView = helper.getView(R.id.iv_head);

        //根据图片的url使用Glide设置图片
        Glide.with(getContext())
                .load(imagePath)
                .into(imageView);
        helper.setText(R.id.money, "¥ " + product.getPro_price());
        helper.setText(R.id.name,product.getPro_name());
    }
}
