/*
 * Shows one row per spec group of a goods item, with the group title and its options laid out as
 * tags in a TagFlowLayout. Clicking a tag puts the group title mapped to the chosen option into
 * the map returned by the GoodsDetailBean's getSpecMap. A later click in the same group therefore
 * replaces the earlier choice. This click handling is set up only for rows bound after
 * setGoodsBean has supplied a bean.
 */
package com.example.shopcode.adapter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.GoodsSkuDetailBean;
import com.example.shopcode.beans.GoodsSpecBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GoodsSpecAdapter extends BaseQuickAdapter<GoodsSpecBean, BaseViewHolder> {

    GoodsDetailBean goodsDetailBean;
    List<GoodsSkuDetailBean> goodsSkuDetailBeans = new ArrayList<>();

    public GoodsSpecAdapter(List<GoodsSpecBean> data) {
        super(R.layout.item_goods_spec, data);
    }

    public void setGoodsBean(GoodsDetailBean goodsDetailBean) {
        this.goodsDetailBean = goodsDetailBean;
    }

    public void setGoodsSkuDetailBeans(ArrayList<GoodsSkuDetailBean> goodsSkuDetailBeans) {
        this.goodsSkuDetailBeans = goodsSkuDetailBeans;
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsSpecBean item) {

        helper.setText(R.id.tv_title, item.getTitle());

        TagFlowLayout tagFlowLayout = helper.getView(R.id.tag_flow);

        // Read once per bind; the click listener captures this map, so a later setGoodsBean
        // affects only rows bound after it.
        GoodsDetailBean goodsDetailBean = this.goodsDetailBean;
        if (goodsDetailBean != null) {
            Map specMap = goodsDetailBean.getSpecMap();
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    Log.i("prince", item.getContent()[position]);
                    specMap.put(item.getTitle(), item.getContent()[position]);

                    return false;
                }
            });
        }




        // Arrays.asList wraps the content array without copying it, so the tag count and tag texts
        // come straight from that array.
        List<String> specs = Arrays.asList(item.getContent());
        tagFlowLayout.setAdapter(new TagAdapter<String>(specs) {
            @Override
            public int getCount() {
                return specs.size();
            }

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag inflates item_tag_text and hands its tv_tag view to the layout.
                View inflate = View.inflate(getContext(), R.layout.item_tag_text, null);
                TextView tv_tag = inflate.findViewById(R.id.tv_tag);
                tv_tag.setText(s);

                return tv_tag;
            }
        });

    }
}
