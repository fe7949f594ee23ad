/*
 * Shows the user's browsing-history entries fetched from the server and lets the user clear them.
 * onCreate binds the views and attaches a BrowseAdapter to the shared list field. It then wires
 * the back and clear buttons and requests the cached entries. The response comes back through
 * onSuccess, which refills that same list and toggles the empty-state layout.
 */
package com.example.shopcode.activity.my;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback{

    RelativeLayout conleftarrow;
    RecyclerView browserecycle;
    ImageView iv_head;
    TextView money;
    TextView tv_clear;
    RelativeLayout rl_nobrowse;

    /**
     * The activity is passed as the callback, so each response arrives in onSuccess or onFailed
     * together with the tag given to the request.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);


    /**
     * Shared with the adapter and changed only in place, each time followed by
     * notifyDataSetChanged, so the adapter always reads the same instance.
     */
    private List<BrowseBean.TimeData> list = new ArrayList<>();
    BrowseAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        conleftarrow = findViewById(R.id.conleftarrow);
        browserecycle = findViewById(R.id.browserecycle);
        iv_head = findViewById(R.id.iv_head);
        money = findViewById(R.id.money);
        tv_clear = findViewById(R.id.tv_clear);
        rl_nobrowse = findViewById(R.id.rl_nobrowse);

        adapter = new BrowseAdapter(list);
        browserecycle.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        browserecycle.setLayoutManager(manager);
        jump();

        getCache();

    }

    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list and the empty-state view change at once, without waiting for the delete
                // response.
                list.clear();
                adapter.notifyDataSetChanged();
                rl_nobrowse.setVisibility(View.VISIBLE);

                getdelCache();

            }
        });


    }

    private void getCache() {
        HashMap<String, String> map = new HashMap<>();
        // Both requests identify the user only by the shared token held in ConfigValue.
        map.put("token", ConfigValue.token);
        request.get("https://api.shopserver.example/index.php//IndexY/cachePro", map, "cachePro");

    }

    private void getdelCache() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", ConfigValue.token);
        request.get("https://api.shopserver.example/index.php//indexY/delCachePro", map, "del_cachePro");
    }


    @Override
    public void onSuccess(String result, String tag) {
        BaseJsonBean baseJsonBean = GsonUtils.fromJson(result, BaseJsonBean.class);
        int code = baseJsonBean.getCode();
        // Any code other than 1 is ignored, leaving the current list and empty-state view as they
        // were.
        if (code == 1) {
            if ("cachePro".equals(tag)){
                BrowseBean browseBean = GsonUtils.fromJson(result, BrowseBean.class);
                List<BrowseBean.TimeData> data = browseBean.getData();
                // A null or empty data array shows the empty-state layout; three returned entries
                // hide it and fill the list with exactly those three.
                if (data != null && data.size() != 0) {
                    rl_nobrowse.setVisibility(View.GONE);
                } else {
                    rl_nobrowse.setVisibility(View.VISIBLE);
                }

                // Clearing before adding replaces the contents, so a repeated fetch does not
                // duplicate entries.
                list.clear();
                if (data != null) {
                    list.addAll(data);
                }
                adapter.notifyDataSetChanged();

            }else if ("del_cachePro".equals(tag)){

            }

        }
    }

    @Override
    public void onFailed() {

    }
}
