/*
 * Lists category names in item_goods_sort rows and highlights one row with red text on the redbg1
 * background, while every other row gets grey text on a light background. The highlighted row is
 * kept as an adapter position that only selectPosition changes.
 */
package com.example.shopcode.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.SortBean;

import java.util.List;

public class SortAdapter extends BaseQuickAdapter<SortBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until selectPosition is called; a value outside
     * the list highlights no row.
     */
    private int position = 0;

    public SortAdapter(@Nullable List<SortBean> data) {
        super(R.layout.item_goods_sort, data);
    }

    // 刷新数据
    public void selectPosition(int position) {
        this.position = position;
        // A full refresh rebinds every row, so the old row loses the highlight as the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, SortBean sortBean) {

        baseViewHolder.setText(R.id.tv_sort, sortBean.getCate_name());

        // Both branches set colour and background because holders are reused, and a row that was
        // once highlighted would otherwise keep the red look.
        if (baseViewHolder.getAdapterPosition() == position) {
            baseViewHolder.setTextColor(R.id.tv_sort, Color.parseColor("#e02e24"));
            baseViewHolder.setBackgroundResource(R.id.tv_sort, R.drawable.redbg1);
        }else {
            baseViewHolder.setTextColor(R.id.tv_sort, Color.parseColor("#666666"));
            baseViewHolder.setBackgroundColor(R.id.tv_sort, Color.parseColor("#f8f8f8"));
        }
    }
}
