/*
 * Shows browsing history grouped by time: each BrowseBean.TimeData row shows its time label and a
 * nested RecyclerView of that group's products. Every bind builds a new BrowseCommAdapter for the
 * group and wires its child clicks. The see button and the see area both open DetailsActivity with
 * the product id under "goodsId". The shop icon copies the product into a CommodityInfoBean and
 * hands it to shopcart, which opens a CartBottomDialog for it.
 */
package com.example.shopcode.adapter;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.beans.BrowseBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.views.CartBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class BrowseAdapter extends BaseQuickAdapter<BrowseBean.TimeData, BaseViewHolder> {

    public BrowseAdapter(List<BrowseBean.TimeData> data) {
        super(R.layout.item_browse, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowseBean.TimeData item) {
        helper.setText(R.id.tv_time, item.getTime());
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        // A new inner adapter on each bind keeps the click handler tied to the group this row now
        // shows. The listener reads positions from item.getProduct(), the same list the inner
        // adapter was given.
        BrowseCommAdapter browseCommAdapter = new BrowseCommAdapter(item.getProduct());
        // Only these three ids reach onItemChildClick; clicks on any other view in the inner row
        // give no callback.
        browseCommAdapter.addChildClickViewIds(R.id.btn_see, R.id.rl_see,R.id.iv_shop);
        browseCommAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.btn_see) {
                    Intent intent = new Intent(getContext(), DetailsActivity.class);
                    intent.putExtra("goodsId", item.getProduct().get(position).getId());
                    getContext().startActivity(intent);
                } else if (view.getId() == R.id.rl_see) {
                    Intent intent = new Intent(getContext(), DetailsActivity.class);
                    intent.putExtra("goodsId", item.getProduct().get(position).getId());
                    getContext().startActivity(intent);
                } else if (view.getId() == R.id.iv_shop) {
                    // Only the id, photo, name and price are copied, and these four are all that
                    // shopcart reads.
                    CommodityInfoBean commodityInfoBean = new CommodityInfoBean();
                    commodityInfoBean.setId(item.getProduct().get(position).getId());
                    commodityInfoBean.setPhoto_x(item.getProduct().get(position).getPhoto_x());
                    commodityInfoBean.setPro_name(item.getProduct().get(position).getPro_name());
                    commodityInfoBean.setPro_price(item.getProduct().get(position).getPro_price());
                    shopcart(commodityInfoBean);
                }
            }
        });
        recyclerView.setAdapter(browseCommAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    }
    /**
     * 点击去购物车显示的方法
     * */
    public  void shopcart(CommodityInfoBean bean) {
        // The dialog gets the goods id both in its constructor and inside the GoodsDetailBean
        // built below. That bean is set before show is called.
        CartBottomDialog cartBottomDialog = new CartBottomDialog(getContext(),bean.getId());
        GoodsDetailBean goodsDetailBean = new GoodsDetailBean();
        goodsDetailBean.setId(Integer.valueOf(bean.getId()));
        goodsDetailBean.setPro_name(bean.getPro_name());
        goodsDetailBean.setPro_price(bean.getPro_price());
        // The single list photo becomes a one-element photo list, built with an
        // instance-initializer block in an anonymous ArrayList subclass.
        goodsDetailBean.setPhoto_str(new ArrayList<String>() {
            {
                add(bean.getPhoto_x());
            }
        });
        cartBottomDialog.setGoodsDetailBean(goodsDetailBean);
        cartBottomDialog.show();
    }
}
