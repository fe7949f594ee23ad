/*
 * Binds ConfirmorderInfoBean lines to item_confirmorder rows: an image loaded by Glide, the name,
 * the price after "¥ ", the quantity after "x", and the spec contents joined with commas.
 */
package com.example.shopcode.adapter;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.ConfirmorderInfoBean;
import com.example.shopcode.beans.SpecCheckedBean;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ConfirmorderAdapter extends BaseQuickAdapter<ConfirmorderInfoBean,BaseViewHolder> {
    public ConfirmorderAdapter(List<ConfirmorderInfoBean> data) {
        super(R.layout.item_confirmorder, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmorderInfoBean item) {
        String imagePath = item.getPhoto_x();
        //获得控件
        ImageFilterView imageView = helper.getView(R.id.commodityicon);
        //加载图片
        Glide.with(getContext()).load(imagePath).into(imageView);
        //设置控件
        helper.setText(R.id.commodityname, item.getPro_name());
        helper.setText(R.id.money, "¥ " + item.getPrice());
        helper.setText(R.id.number, "x" + item.getBuy_num());
        List<SpecCheckedBean> specs = item.getSpecs();
        // With no specs the format text is cleared, so a recycled row does not keep the specs of
        // an earlier row.
        if (specs==null||specs.size()==0){
            helper.setText(R.id.format, "");
        }else {
            StringBuffer stringBuffer = new StringBuffer();
            // The double cast through raw List only changes the compile-time type; each element's
            // type is checked when the loop reads it.
            try {
                // Gson fills the list with LinkedTreeMap entries instead of SpecCheckedBean
                for (LinkedTreeMap map:(List<LinkedTreeMap>) (List) specs
                     ) {
                    // Each element is read as a map and its "content" entry is taken as a String.
                    // The comma-terminated text is trimmed by one character after the loop, so
                    // "Red,XL," becomes "Red,XL".
                    stringBuffer.append((String) map.get("content"));
                    stringBuffer.append(",");
                }
                helper.setText(R.id.format, stringBuffer.substring(0, stringBuffer.length() - 1));
            } catch (ClassCastException e) {
                // Reached when an element is not a LinkedTreeMap or its content is not a String.
                // The trace is printed and the format text is not set during this bind.
                e.printStackTrace();
            }
        }
    }
}
