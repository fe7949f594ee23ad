/*
 * Runs the product search screen. It loads the user's search history as tappable tags, sends the
 * typed or tapped keyword to the search endpoint, and lists the matching products. Every network
 * call goes through one RequestUtilByOk with a string tag, and each reply comes back to onSuccess,
 * which picks its handler by that tag and switches which of the history, result and empty views
 * are visible. Results live in one list that the adapter shares, so it is refilled in place.
 * Tapping a row either opens the goods detail page or opens a spec dialog that leads to order
 * confirmation.
 */
package com.example.shopcode.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.R;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.adapter.SearchRecycleViewAdapter;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.SearchBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.CartBottomDialog;
import com.example.shopcode.views.DelhistoryDialog;
import com.google.gson.reflect.TypeToken;
import com.ruffian.library.widget.RTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {

    /**
     * Created with this activity as its callback, so each reply from get or post lands in
     * onSuccess or onFailed here.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    ImageView search_icon;
    RecyclerView searrecycler;
    SearchRecycleViewAdapter adapter ;
    /**
     * The adapter keeps this same list object, so search results must be copied into it with clear
     * and addAll, not assigned as a new list.
     */
    List<CommodityInfoBean> list = new ArrayList<>();
    RelativeLayout conleftarrow;
    TextView tvEmpty;
    TextView tvEmpty1;
    TextView tvHistory;
    TagFlowLayout flowLayout;
    ImageView iv_clear;
    FrameLayout fl_layout;

    EditText search;
    private CartBottomDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        conleftarrow = findViewById(R.id.conleftarrow);
        search_icon = findViewById(R.id.search_icon);
        searrecycler = findViewById(R.id.searrecycler);
        search = findViewById(R.id.search);
        tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty1 = findViewById(R.id.tv_empty1);
        tvHistory = findViewById(R.id.tv_history);
        flowLayout = findViewById(R.id.flow_layout);
        iv_clear = findViewById(R.id.iv_clear);
        fl_layout = findViewById(R.id.fl_layout);
        adapter = new SearchRecycleViewAdapter(list);
        searrecycler.setAdapter(adapter);
        searrecycler.setLayoutManager(new LinearLayoutManager(this));
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The history request is sent at once, and its reply both fills the tag layout and hooks
        // up tag clicks; searchClick and recycleListener only attach listeners and send nothing.
        searchHistory();
        searchClick();
        recycleListener();

    }

    private void searchClick() {
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a toast and sends no request; text made only of spaces
                // is not empty here and is sent as it is.
                if(TextUtils.isEmpty(search.getText().toString())){
                    ToastUtils.showShort("请输入搜索物品名称");
                }else{
                    search();
                }
            }
        });

        // Clearing asks for confirmation first; only the dialog's callback sends the delete and
        // then a fresh history load, one after the other, each answered separately in onSuccess.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelhistoryDialog delhistoryDialog = new DelhistoryDialog(SearchActivity.this);
                delhistoryDialog.setCallback(new DelhistoryDialog.ClickCallback() {
                    @Override
                    public void click() {
                        delSearchHistory();
                        searchHistory();
                    }
                });
                delhistoryDialog.show();
            }
        });
    }

    /**
     * Sends the current text of the search box with the token; the reply is handled under the tag
     * searchProduct.
     */
    private void search(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token",ConfigValue.token);
        params.put("pro_name",search.getText().toString());
        request.post("https://api.mall.example/index.php//indexY/searchProduct", params,"searchProduct");
    }


    private void searchHistory(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token",ConfigValue.token);
        request.get("https://api.mall.example/index.php//indexY/searchHistory", params,"searchHistory");
    }


    private void delSearchHistory(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token",ConfigValue.token);
        request.get("https://api.mall.example/index.php//indexY/delSearchHistory", params,"delSearchHistory");
    }

    private void searchBox(){
        HashMap<String, String> params = new HashMap<>();
        params.put("token",ConfigValue.token);
        request.get("https://api.mall.example/index.php//index/searchBox", params,"searchBox");
    }

    @Override
    public void onFailed() {

    }

    /**
     * Each reply is parsed once as BaseBean just to read code. Code 1 runs the success branch for
     * the tag, code 0 the failure branch, and any other code changes nothing on screen.
     */
    @Override
    public void onSuccess(String msg, String tag) {
        BaseBean commonBean= GsonUtils.fromJson(msg,BaseBean.class);
        if (commonBean.getCode() == 1) {
            if ("searchProduct".equals(tag)){
                SearchBean bean = GsonUtils.fromJson(msg,SearchBean.class);
                List<CommodityInfoBean> products = bean.getData();
                // Refilled in place so the adapter sees the new rows; for example, a first search
                // with 5 hits and a second with 2 leaves exactly 2 rows.
                list.clear();
                list.addAll(products);
                adapter.notifyDataSetChanged();
                // In both branches the history block is hidden once a search answers; only the
                // choice between the result list and the empty text depends on the number of hits.
                if (list == null || list.size() == 0){
                    searrecycler.setVisibility(View.GONE);
                    fl_layout.setVisibility(View.GONE);
                    tvHistory.setVisibility(View.GONE);
                    iv_clear.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                    searrecycler.setVisibility(View.VISIBLE);
                    fl_layout.setVisibility(View.GONE);
                    tvHistory.setVisibility(View.GONE);
                    iv_clear.setVisibility(View.GONE);
                }

            }else if ("searchHistory".equals(tag)){
                // A TypeToken is needed because the data is a generic list of strings, which a
                // plain class literal cannot describe to Gson.
                BaseJsonBean<List<String>> bean= GsonUtils.fromJson(msg,new TypeToken<BaseJsonBean<List<String>>>(){}.getType());
                List<String> tags = bean.getData();
                tvEmpty1.setVisibility(View.GONE);
                // The adapter and the click listener below both read this tags list, so a tap at
                // position 2 searches for the third keyword shown.
                flowLayout.setAdapter(new TagAdapter<String>(tags) {
                    @Override
                    public int getCount() {
                        return tags.size();
                    }

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        View view = View.inflate(SearchActivity.this, R.layout.item_tag_text, null);
                        RTextView tvTag = view.findViewById(R.id.tv_tag);
                        int tabColor = Color.parseColor("#666666");
                        // The same color for all five text states makes a tag look alike whether
                        // it is pressed, checked or neither.
                        tvTag.getHelper().setTextColor(tabColor, tabColor, tabColor, tabColor, tabColor);
                        tvTag.getHelper().setBorderColorChecked(tabColor);
                        tvTag.setText(s);
                        return tvTag;
                    }
                });

                flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {

                        // The tag goes into the search box first because search() reads its
                        // keyword from the box.
                        search.setText(tags.get(position));
                        search();
                        return false;
                    }
                });
            }else if ("delSearchHistory".equals(tag)){
                // Only the tag layout is hidden, and nothing in this activity makes it visible
                // again, so a history reloaded after the delete stays hidden while this screen is
                // open.
                flowLayout.setVisibility(View.GONE);
            }

        }else if (commonBean.getCode() == 0) {   //"code":0  失败
            // A failed search shows the same empty state as a search with no hits.
            if ("searchProduct".equals(tag)){
                tvEmpty.setVisibility(View.VISIBLE);
                searrecycler.setVisibility(View.GONE);
                fl_layout.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                iv_clear.setVisibility(View.GONE);
            }else if ("searchHistory".equals(tag)){
                // With no history, the empty-history text is shown along with the history block,
                // and the clear icon stays visible but cannot be tapped.
                tvEmpty1.setVisibility(View.VISIBLE);
                searrecycler.setVisibility(View.VISIBLE);
                fl_layout.setVisibility(View.VISIBLE);
                tvHistory.setVisibility(View.VISIBLE);
                iv_clear.setVisibility(View.VISIBLE);
                iv_clear.setEnabled(false);
            }
        }
    }
    /**
     * 商品入口连接
     */
    private void recycleListener() {
        // Clicks are reported only for these two child views of each row, and the listener below
        // tells them apart by id.
        adapter.addChildClickViewIds(R.id.rl_goods,R.id.btnBuy);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if(view.getId() == R.id.rl_goods){
                    Intent intent1 = new Intent(SearchActivity.this, DetailsActivity.class);
                    intent1.putExtra("goodsId",list.get(position).getId());
                    startActivity(intent1);
                    // The search screen closes after opening the detail page, so going back from
                    // details skips it.
                    finish();
                }else if (view.getId() == R.id.btnBuy){
                    buy(list.get(position));
                }
            }
        });
    }

    /**
     * Builds a GoodsDetailBean for the cart dialog from the tapped row's summary: its id, name,
     * the price from getPro_price_hui, and a one-item photo list holding photo_x.
     */
    public void buy(CommodityInfoBean commodityInfoBean){
        bottomSheetDialog = new CartBottomDialog(SearchActivity.this,commodityInfoBean.getId());
        GoodsDetailBean goodsDetailBean = new GoodsDetailBean();
        goodsDetailBean.setId(Integer.valueOf(commodityInfoBean.getId()));
        goodsDetailBean.setPro_name(commodityInfoBean.getPro_name());
        goodsDetailBean.setPro_price(commodityInfoBean.getPro_price_hui());
        goodsDetailBean.setPhoto_str(new ArrayList<String>(){{
            add(commodityInfoBean.getPhoto_x());
        }});

        bottomSheetDialog.setGoodsDetailBean(goodsDetailBean);
        // The dialog calls back with its own GoodsDetailBean, whose id, count and spec map are
        // read here instead of the row's.
        bottomSheetDialog.setClickListener(new SpecClickListener() {
            @Override
            public void onClick(GoodsDetailBean goodsDetailBean) {
                Intent intent = new Intent(SearchActivity.this, ConfirmorderActivity.class);
                intent.putExtra("type", 1);                                         // 处理跳转逻辑
                intent.putExtra("goodsId", String.valueOf(goodsDetailBean.getId()));
                intent.putExtra("number", goodsDetailBean.getPro_num());            // 传送商品数量
                // 商品存在规格，则传送规格数组
                if (goodsDetailBean.getSpecMap()!= null&&goodsDetailBean.getSpecMap().size() != 0)intent.putExtra("specs", goodsDetailBean.getSpecMap());
                // 没存在则传入 specs = 0 到订单详情说明没有规格即可
                else {
                    intent.putExtra("specs","0");                     // 默认定义商品没有规格为 0
                    intent.putExtra("empty_spec", true);
                }
                // The specs extra is a map when specs were chosen and the string "0" otherwise,
                // with empty_spec set only in the second case, so the receiving screen must handle
                // both forms.
                startActivity(intent);
            }
        });
        bottomSheetDialog.show();
    }
}
