/*
 * Binds CollectBean.Collect items to item_mycollect rows, showing the product name, the sold
 * figure and an image that Glide loads from imageBase joined with the item's photo path.
 */
package com.example.shopcode.adapter;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CollectBean;

import java.util.List;

public class MyCollectRecycleViewAdapter extends BaseQuickAdapter<CollectBean.Collect, BaseViewHolder> {

    String imageBase = "";

    public MyCollectRecycleViewAdapter(List<CollectBean.Collect> data) {
        super(R.layout.item_mycollect, data);
    }

    /**
     * Call this before the list is bound. This setter does not notify the adapter, so rows already
     * drawn keep their old URLs until they are bound again.
     */
    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;

    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBean.Collect item) {
        helper.setText(R.id.comname, item.getPro_name());
        helper.setText(R.id.sales, item.getSold());
        String imagePath = imageBase+item.getPhoto_x();
         //获得控件
        ImageFilterView imageView = helper.getView(R.id.comhead);
        //加载图片
        Glide.with(getContext()).load(imagePath).into(imageView);

    }
}
