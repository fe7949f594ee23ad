/*
 * Binds each logistics message to an item_logistics row, splitting its time into separate date and
 * time texts and showing the message content.
 */
package com.example.shopcode.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.LogisticsBean;

import java.util.List;

public class LogisticsRecyclerViewAdapter extends BaseQuickAdapter<LogisticsBean.LogisticsMessageData,BaseViewHolder> {

    public LogisticsRecyclerViewAdapter(List<LogisticsBean.LogisticsMessageData> data) {
        super(R.layout.item_logistics, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsBean.LogisticsMessageData item) {
        // time is "date time", split into its two parts
        String[] time = item.getTime().split(" ");
        // The time needs at least one space. Text before the first space goes to tv_date and the
        // next piece to tv_time, so "A B" shows A and B; any further pieces are ignored.
        helper.setText(R.id.tv_date, time[0]);
        helper.setText(R.id.tv_time, time[1]);
        helper.setText(R.id.tv_content, item.getContent());

    }
}
