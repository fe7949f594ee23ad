/*
 * Lists goods fetched once at creation from a single endpoint and lets each row open details, add
 * to cart or buy. The fetch bypasses the RequestUtilByOk callback and uses its shared OkHttp
 * client directly; the reply is parsed on the main thread into the list the adapter displays. Cart
 * and buy both open CartBottomDialog seeded with the row's data; buy also forwards the chosen spec
 * to order confirmation. Pull-to-refresh and load-more only hide their indicators after two
 * seconds and fetch nothing.
 */
package com.example.shopcode.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.R;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.adapter.RecycleViewAdapter;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.CartBottomDialog;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HomeburstActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback{
    RecycleViewAdapter adapter;
    private List<CommodityInfoBean> list = new ArrayList<>();
    private View bottomView;
    private CartBottomDialog bottomSheetDialog;
    /**
     * Created with this activity as its callback, but onSuccess and onFailed are empty; the list
     * is loaded through get() instead.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);

    private RecyclerView mRecyclerView;
    RelativeLayout conleftarrow;

    //刷新加载控制器
    TwinklingRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeburst);

        mRecyclerView = findViewById(R.id.recyclerView);

        refreshLayout = findViewById(R.id.refresh_view);

        //返回按钮
        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HomeburstActivity.this);
        adapter = new RecycleViewAdapter(list);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        recyclerListeners();
        getCommodityList();
        // Only installs the refresh listener; the list data comes from getCommodityList, called
        // just before.
        refresh();
    }

    /**
     * 网络请求
     */
    private void get(String url) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call off the main thread. A failure is ignored, so the list simply
        // stays as it was, empty on the first load.
        RequestUtilByOk.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread; list and adapter are then changed
                // inside runOnUiThread because views may only be touched on the main thread.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // An empty body leaves the list untouched. Otherwise the list is replaced
                       // in full, and a null data field leaves it empty.
                       if(!TextUtils.isEmpty(result)){

                           Type type = new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
                           }.getType();
                           BaseJsonBean<List<CommodityInfoBean>> bean = GsonUtils.fromJson(result,type);
                           list.clear();
                           if (bean.getData() != null) list.addAll(bean.getData());
                           adapter.notifyDataSetChanged();

                       }
                    }
                });
            }
        });
    }


    @Override
    public void onSuccess(String result, String requestTag) {


    }

    @Override
    public void onFailed() {

    }


    private void recyclerListeners() {
        // All three ids must be registered before the adapter reports their clicks; the listener
        // branches on the clicked view's id.
        adapter.addChildClickViewIds(R.id.btnBuy, R.id.rl_goods,R.id.shoppingcart);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.btnBuy) {
                    buy(list.get(position));
                } else if (view.getId() == R.id.rl_goods) {
                    Intent intent = new Intent(HomeburstActivity.this,DetailsActivity.class);
                    intent.putExtra("goodsId", list.get(position).getId());
                    startActivity(intent);
                }  else if (view.getId() == R.id.shoppingcart) {
                    shopcart(list.get(position));
                }
            }
        });
    }


    private void getCommodityList() {
        get("https://api.shop.example/index.php//IndexY/todayExplosions");
    }
   //刷新
    private void refresh(){
        // Neither callback issues a request: each posts a 2000 ms delayed call that only ends the
        // refresh or load-more animation, so the list never changes here.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //刷新啦
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //加载啦
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

    }

    /**
     * 点击购物车
     */
    public void shopcart(CommodityInfoBean model) {
        // Seeds the dialog with the discounted-price field. Integer.valueOf throws
        // NumberFormatException on a non-numeric id.
        bottomSheetDialog = new CartBottomDialog(this, model.getId());
        GoodsDetailBean detailBean = new GoodsDetailBean();
        detailBean.setId(Integer.valueOf(model.getId()));
        detailBean.setPro_name(model.getPro_name());
        detailBean.setPro_price(model.getPro_price_hui());
        detailBean.setPhoto_str(new ArrayList<String>() {{
            add(model.getPhoto_x());
        }});
        bottomSheetDialog.setGoodsDetailBean(detailBean);
        bottomSheetDialog.show();
    }

    /**
     * 点击支付
     */
    public void buy(CommodityInfoBean model) {
        // Builds the same dialog as shopcart but adds a spec listener, so confirming a choice
        // leads to order confirmation instead of the cart.
        bottomSheetDialog = new CartBottomDialog(this, model.getId());
        GoodsDetailBean detailBean = new GoodsDetailBean();
        detailBean.setId(Integer.valueOf(model.getId()));
        detailBean.setPro_name(model.getPro_name());
        detailBean.setPro_price(model.getPro_price_hui());
        detailBean.setPhoto_str(new ArrayList<String>() {{
            add(model.getPhoto_x());
        }});
        bottomSheetDialog.setGoodsDetailBean(detailBean);
        bottomSheetDialog.setClickListener(new SpecClickListener() {
            @Override
            public void onClick(GoodsDetailBean goodsDetailBean) {
                // Passes type 1, the goods id turned back into a string, and the quantity and spec
                // map chosen in the dialog.
                Intent intent = new Intent(HomeburstActivity.this, ConfirmorderActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("goodsId", String.valueOf(goodsDetailBean.getId()));
                intent.putExtra("number", goodsDetailBean.getPro_num());
                intent.putExtra("specs", goodsDetailBean.getSpecMap());
                startActivity(intent);
            }
        });
        bottomSheetDialog.show();
    }

}
