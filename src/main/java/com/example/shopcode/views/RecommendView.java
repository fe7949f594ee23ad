/*
 * LinearLayout that inflates a two-column staggered RecyclerView and fills it from a GET request
 * sent in its constructor. The view is its own RequestCallback: onSuccess parses the BaseJsonBean
 * reply and replaces the contents of the list the adapter shares. Row taps reach the adapter's
 * child-click listener. rl_comm starts DetailsActivity with the goods id, while iv_shop builds a
 * GoodsDetailBean and opens a CartBottomDialog. The add result of that dialog is forwarded to the
 * optional SpecClickListener.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.adapter.FriendbuyRecycleViewAdapter;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recommended goods grid (IndexY/recommend), used as a list footer. A row opens the details; its
 * cart icon opens the cart sheet, and the listener hears of each successful add.
 */
public class RecommendView extends LinearLayout implements RequestUtilByOk.RequestCallback {

    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * The adapter holds this same list object. It must be changed in place with clear and addAll,
     * never reassigned, or the grid would stop seeing updates.
     */
    List<CommodityInfoBean> data = new ArrayList<>();
    FriendbuyRecycleViewAdapter adapter = new FriendbuyRecycleViewAdapter(data);
    SpecClickListener specClickListener;

    /**
     * Code-only, like the other footer views. The list is requested at once.
     */
    public RecommendView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_recommend, this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // With nested scrolling off, an enclosing scroll container moves the whole grid as part of
        // the page instead of the grid scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // Only these two child ids reach the listener below.
        adapter.addChildClickViewIds(R.id.rl_comm, R.id.iv_shop);
        adapter.setOnItemChildClickListener((a, view, position) -> {
            if (view.getId() == R.id.rl_comm) {
                Intent intent = new Intent(context, DetailsActivity.class);
                // position indexes data, which the adapter shares, so data.get(position) is the
                // goods of the tapped row.
                intent.putExtra("goodsId", data.get(position).getId());
                context.startActivity(intent);
            } else {
                // The only other registered id is iv_shop, which opens the cart sheet.
                shopcart(data.get(position));
            }
        });
        // Sent from the constructor, so the request leaves as soon as the view is built, before it
        // is attached. The reply arrives on the main thread later.
        recommend();
    }

    public void setSpecClickListener(SpecClickListener specClickListener) {
        this.specClickListener = specClickListener;
    }

    /**
     * Public so callers can reload. A reply replaces the whole list and never appends to it.
     */
    public void recommend() {
        // onSuccess does not check the tag, because this view sends only this one request through
        // its RequestUtilByOk.
        request.get("https://api.shop.example/index.php//IndexY/recommend", new HashMap<>(), "re_commend");
    }

    // Same goods as DetailsActivity.shopcart1 hands the sheet, with the price shown in the grid.
    private void shopcart(CommodityInfoBean shops) {
        GoodsDetailBean bean = new GoodsDetailBean();
        // Integer.valueOf parses the string id and throws NumberFormatException if it is not
        // numeric. CartBottomDialog receives the original string.
        bean.setId(Integer.valueOf(shops.getId()));
        bean.setPro_name(shops.getPro_name());
        bean.setPro_price(shops.getPro_price());
        bean.setPro_price_hui(shops.getPro_price_hui());
        // The grid has only one photo, so the sheet gets it as a one-item list.
        bean.setPhoto_str(new ArrayList<String>() {{add(shops.getPhoto_x());}});
        // An anonymous subclass, so the add reply can be inspected after CartBottomDialog has
        // handled it.
        CartBottomDialog dialog = new CartBottomDialog(getContext(), shops.getId()) {
            @Override
            public void onSuccess(String result, String type) {
                // super runs first, so isShowing below tells whether CartBottomDialog closed
                // itself on this reply.
                super.onSuccess(result, type);
                // The sheet cancels itself only when the add succeeded.
                if ("add_to_cart".equals(type) && !isShowing() && specClickListener != null) {
                    // bean is the one captured from shopcart, so the listener receives the goods
                    // that were just added.
                    specClickListener.onClick(bean);
                }
            }
        };
        dialog.setGoodsDetailBean(bean);
        dialog.show();
    }

    @Override
    public void onSuccess(String body, String tag) {
        BaseJsonBean<List<CommodityInfoBean>> bean = GsonUtils.fromJson(body, new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
        }.getType());
        // Integer.valueOf(1).equals avoids a NullPointerException from unboxing a null code. Any
        // other code, or null data, leaves the current list as it is.
        if (Integer.valueOf(1).equals(bean.getCode()) && bean.getData() != null) {
            data.clear();
            data.addAll(bean.getData());
            // notifyDataSetChanged is used because the whole list may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A failure leaves the grid as it was, and nothing retries.
     */
    @Override
    public void onFailed() {

    }
}
