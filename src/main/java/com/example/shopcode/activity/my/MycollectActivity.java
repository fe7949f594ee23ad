/*
 * Shows the user's collected goods in a list, lets them toggle an item's collected state or open
 * its details, and supports pull-to-refresh. Every network call goes through RequestUtilByOk,
 * which reports back to this activity's onSuccess or onFailed with a tag string. "getlist"
 * responses refill the shared list that backs the adapter and switch the empty view, while
 * "collection" responses ask for the list again. onCreate wires the views and adapter that
 * onResume then uses to attach listeners and start loading.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.adapter.MyCollectRecycleViewAdapter;
import com.example.shopcode.beans.CollectBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.RecommendView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.littlespider.junelibrary.BaseJsonBean;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MycollectActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {
    RecyclerView mRecyclerView;
    TwinklingRefreshLayout refreshLayout;
    RelativeLayout conleftarrow;
    RecyclerView friendbuyrecycler;
    /**
     * Backing list handed to the adapter; it is changed in place with clear and addAll, so the
     * adapter always sees the same instance.
     */
    private List<CollectBean.Collect> list=new ArrayList<>();
    MyCollectRecycleViewAdapter adapter;
    RecommendView recommendView;
    RTextView tv_snap_up;
    /**
     * Built with this activity as the callback, so every response arrives in onSuccess or
     * onFailed.
     */
    RequestUtilByOk request=new RequestUtilByOk(this);
    RelativeLayout rlEmpty;
    List<CollectBean.Collect> goods=new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        mRecyclerView=findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_view);
        conleftarrow=findViewById(R.id.conleftarrow);
        friendbuyrecycler=findViewById(R.id.friendbuyrecycler);
        rlEmpty=findViewById(R.id.rl_empty);
        tv_snap_up=findViewById(R.id.tv_snap_up);


        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        adapter=new MyCollectRecycleViewAdapter(list);
        recommendView = new RecommendView(this);

        // Recommendations sit after the collected items and are reloaded separately on
        // pull-to-refresh.
        adapter.setFooterView(recommendView);

        // Clicks on these two child views reach onItemChildClick only because their ids are
        // registered here.
        adapter.addChildClickViewIds(R.id.iv_collect,R.id.rl_shopmessage);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after leaving DetailsActivity, so
        // the listeners are set again and the list is reloaded each time.
        recyclerListeners();
        getCommodityList();
        refresh();
    }

    private void recyclerListeners() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, final View view, final int i) {

                // The local flag flips first so the row can redraw at once. Both directions send
                // the same request with only the product id, so the server alone decides whether
                // the item is added or removed.
                if (view.getId() == R.id.iv_collect) {
                    if (!list.get(i).isCollect()) {
                        list.get(i).setCollect(true);
                        Log.i("prince","收藏 :"+i);
                        collect(list.get(i).getId());
                    }
                    else{
                        list.get(i).setCollect(false);
                        collect(list.get(i).getId());
                        Log.i("prince","取消收藏"+i);
                    }

                    // The list is requested here and again in onSuccess when the "collection"
                    // response arrives.
                    getCommodityList();

                    adapter.notifyItemChanged(i+1);
                    adapter.notifyDataSetChanged();

                }
                else if(view.getId()==R.id.rl_shopmessage){
                    // Position i indexes list directly, and its id is passed to the details screen
                    // as "goodsId".
                    String goodsId=list.get(i).getId();

                            Intent intent=new Intent(MycollectActivity.this,DetailsActivity.class);
                            intent.putExtra("goodsId",goodsId);
                            startActivity(intent);

                }


            }
        });

        tv_snap_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MycollectActivity.this, MainActivity.class));
            }
        });

    }

    private void collect(String productId) {
        HashMap<String,String> params=new HashMap<>();
        params.put("pro_id",productId);
        params.put("token", ConfigValue.token);
        // Tag "collection" makes onSuccess reload the list after the server answers.
        request.get("https://api.shop.example/index.php//index/collection",params,"collection");

    }

    private void getCommodityList() {
        // Loads the user's collected items
        HashMap<String,String> params=new HashMap<>();
        params.put("token",  ConfigValue.token);
        // Tag "getlist" makes onSuccess replace the list contents.
        request.get("https://api.shop.example/index.php//user/collectionIndex",params,"getlist");

    }

    private void  refresh(){
        // Load-more is switched off, so the delayed finishLoadmore below only matters if it is
        // turned back on.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getCommodityList();
                recommendView.recommend();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onSuccess(String response, String tag) {

        // Runs for every tagged response, including "collection", so a running refresh animation
        // stops whichever request returns first.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
        }

        // The response is parsed once only to read its code, then parsed again as CollectBean when
        // the list is needed.
        BaseJsonBean jsonBean=GsonUtils.fromJson(response,BaseJsonBean.class);

        int code=jsonBean.getCode();

        if(code==1){

            if("getlist".equals(tag)){
                CollectBean listBean= GsonUtils.fromJson(response, CollectBean.class);
                // Clearing and refilling keeps the adapter's list instance. If the content is
                // empty the size check shows the empty view, otherwise it is hidden.
                list.clear();
                list.addAll(listBean.getContent());
                if(list==null||list.size()==0){
                    rlEmpty.setVisibility(View.VISIBLE);
                }else{
                    rlEmpty.setVisibility(View.GONE);

                }
                adapter.notifyDataSetChanged();
            }else if("collection".equals(tag)){
                jsonBean.getData();
                Log.i("","");
                getCommodityList();

            }


        }
        else if(code==0){

            // A code of 0 on a list load means nothing is collected, so the list is emptied and
            // the empty view shown. Responses with any other code are ignored.
            if("getlist".equals(tag)){
                list.clear();
                adapter.notifyDataSetChanged();
                if(list==null||list.size()==0){
                    rlEmpty.setVisibility(View.VISIBLE);
                }else{
                    rlEmpty.setVisibility(View.GONE);

                }
            }



        }
    }

    @Override
    public void onFailed() {
        // A failed request only stops the refresh animation and leaves the current list on screen.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing(); }
    }


    @Override
    public Resources getResources() {
        // Any system font scale, for example 1.3, is reset to 1 and written back with
        // updateConfiguration, so text keeps its layout sizes whatever the user's font setting.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            //非默认值
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
