/*
 * Shows the user's browsing history as a vertical list fetched from the server. onCreate binds a
 * BrowseAdapter to the activity's own list and sends the "cachePro" request. onSuccess, keyed by
 * that tag, refills the list and shows or hides the empty-state layout. The clear button empties
 * the list locally, shows the empty-state layout and sends the "del_cachePro" request. The adapter
 * was built over the same list instance, so every update changes that list in place and then
 * notifies the adapter.
 */
package com.example.shopcode.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.example.shopcode.R;
import com.example.shopcode.adapter.BrowseAdapter;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.BrowseBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.utils.RequestUtilByOk;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {
    RelativeLayout conleftarrow;
    TwinklingRefreshLayout refreshLayout;
    ImageView iv_head;
    RecyclerView browserecycle;
    TextView money,tv_clear;
    RelativeLayout rl_nobrowse;
    /**
     * This activity is the callback, so each response from this helper arrives in onSuccess with
     * the tag given at call time.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);

    /**
     * The adapter keeps a reference to this exact list; assigning a new list to the field instead
     * of clearing and refilling it would leave the adapter showing stale rows.
     */
    private List<BrowseBean.TimeData> list = new ArrayList<>();
    BrowseAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        conleftarrow = findViewById(R.id.conleftarrow);
        browserecycle = findViewById(R.id.browserecycle);
        iv_head = findViewById(R.id.iv_head);
        money = findViewById(R.id.money);
        tv_clear = findViewById(R.id.tv_clear);
        rl_nobrowse = findViewById(R.id.rl_nobrowse);
        adapter = new BrowseAdapter(list);
        browserecycle.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        browserecycle.setLayoutManager(linearLayoutManager);
        // getCache only queues the request; the list stays empty until onSuccess handles the
        // "cachePro" tag.
        getCache();
        jump();
    }

    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The list is emptied and the empty view shown before the server answers,
                       // so the screen stays blank whatever the delete request returns.
                       list.clear();
                       adapter.notifyDataSetChanged();
                       getdelCache();
                       rl_nobrowse.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private void refresh() {
        // Neither callback makes a request: each waits 2000 ms on a new Handler and then ends the
        // pull-down or load-more indicator.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //模拟刷新
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //结束下拉刷新
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //模拟加载
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //结束上拉刷新
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    private void getCache() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//IndexY/cachePro", params, "cachePro");
    }

    private void getdelCache() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//indexY/delCachePro", params, "del_cachePro");
    }

    @Override
    public void onSuccess(String response, String tag) {
        // The response is parsed twice, first into BaseJsonBean only to read the code and then
        // into BrowseBean for the data; any code other than 1 leaves the screen untouched.
        BaseJsonBean baseJsonBean = GsonUtils.fromJson(response, BaseJsonBean.class);
        if (baseJsonBean.getCode() == 1) {
            if ("cachePro".equals(tag)) {
                BrowseBean browserBean = GsonUtils.fromJson(response, BrowseBean.class);
                List<BrowseBean.TimeData> content = browserBean.getData();
                // A null or empty data list shows the empty-state layout; the old rows are cleared
                // either way, so a null payload ends with zero rows rather than the previous ones.
                if (content == null || content.size() == 0) {
                    rl_nobrowse.setVisibility(View.VISIBLE);
                } else {
                    rl_nobrowse.setVisibility(View.GONE);
                }
                list.clear();
                if (content != null) {
                    list.addAll(content);
                }
                adapter.notifyDataSetChanged();
            } else if ("del_cachePro".equals(tag)) {

            }
        }
    }

    @Override
    public void onFailed() {

    }
}
