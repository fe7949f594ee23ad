/*
 * Shows a two-pane category browser: categories on the left and the goods of the selected category
 * on the right. Each resume posts the category request. Its reply, tagged "comm_sorts", requests
 * the first category's goods and refills the category list. Every reply comes back through
 * onSuccess, which dispatches on the request tag, refills sortData or data in place and notifies
 * the matching adapter. Tapping a goods row or its cart icon opens a login dialog when no token is
 * stored in "user_table"; otherwise it opens the details screen or a cart dialog.
 */
package com.example.shopcode.Fragments.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activities.SearchActivity;
import com.example.shopcode.adapter.SortAdapter;
import com.example.shopcode.adapter.SortGoodsAdapter;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.SearchBean;
import com.example.shopcode.beans.SortBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.CartBottomDialog;
import com.example.shopcode.views.LoginBottomDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import q.rorbin.verticaltablayout.VerticalTabLayout;

public class SortFragment extends Fragment implements RequestUtilByOk.RequestCallback{


    private View bottomView;
    private CartBottomDialog bottomSheetDialog;
    private boolean isLogin = false;
    RecyclerView rvSort, rvGoods;
    TextView search,tv_search;
    SortAdapter sortAdapter;
    SortGoodsAdapter adapter;
    /**
     * Created with this fragment as its callback, so every reply from the requests below arrives
     * in onSuccess and is told apart only by the tag string passed with it.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * The adapters are built on these two lists and keep their references. The lists are therefore
     * cleared and refilled in place; assigning new lists would leave the adapters showing stale
     * data.
     */
    List<SortBean> sortData = new ArrayList<>();
    List<CommodityInfoBean> data = new ArrayList<>();//全部商品的数据
    ImageView sea_icon;

    //声明VerticalTabLayout
    VerticalTabLayout tabLayout;

    View background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_sort, container, false);

    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        background = view.findViewById(R.id.background);
        rvSort = view.findViewById(R.id.rv_sort);
        rvGoods = view.findViewById(R.id.rv_goods);
        search = view.findViewById(R.id.search);
        sea_icon = view.findViewById(R.id.sea_icon);
        tv_search =  view.findViewById(R.id.tv_search);

        sortAdapter = new SortAdapter(sortData);
        rvSort.setAdapter(sortAdapter);
        rvSort.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The position indexes sortData directly, so sortData must hold exactly what the adapter
        // shows. Selecting a row highlights it and replaces the goods list with that category's
        // goods.
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                sortAdapter.selectPosition(position);
                getGoodsData(sortData.get(position).getId());
            }
        });

        adapter = new SortGoodsAdapter(data);
        rvGoods.setAdapter(adapter);
        rvGoods.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without a connection only the search entry is disabled and a toast shown; onResume still
        // sends the category request.
        if (!checkNetworkAvailable(getActivity())) {
            tv_search.setEnabled(false);
            Toast.makeText(getContext(), "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
        }


        recyclerListeners();
        searchClick();


    }

    /**
     * Runs every time the fragment becomes visible, so categories are fetched again on each
     * return. The selection is reset to row 0 to match onSuccess, which loads the goods of the
     * first category.
     */
    public void onResume() {
        super.onResume();

        sortAdapter.selectPosition(0);
        initData();
    }

    private void initData(){
        getCommoditySorts();
    }


    /**
     * Returns true at the first network whose state is CONNECTED. It returns false when the
     * service is missing, when the array is null or empty, or when no entry is connected.
     */
    public boolean checkNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager ==null){
            return false;
        }else{
            //获取所有网络连接的信息
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos !=null && networkInfos.length > 0){
                for (int i=0;i<networkInfos.length ;i++ ){
                    //判断网络连接信息
                    if(networkInfos[i].getState()==NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }

            }
        }
        return false;

    }

    private void initView() {

    }


    //商品分类
    private void getCommoditySorts(){
        HashMap<String,String> map = new HashMap<>();
        request.post("https://api.shop.example/index.php//category/index", map, "comm_sorts");
    }

    //获取分类下的商品
    private void getGoodsData(String cateId) {
        HashMap<String, String> map = new HashMap<>();
        // A category id of "-1" sends no cate_id parameter at all, so the goods request carries no
        // category filter.
        if(!"-1".equals(cateId)){
            map.put("cate_id", cateId);
        }
        request.get("https://api.shop.example/index.php//indexY/productCate", map, "product_cate");
    }

    private void search() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", ConfigValue.token);
        map.put("pro_name", search.getText().toString());
        request.post("https://api.shop.example/index.php//indexY/searchProduct", map, "searchProduct");
    }


    // 搜索栏搜索
    private void searchClick() {
        // The search bar only opens SearchActivity; no query is sent from this fragment.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
    }

    /**
     * Sent when the login dialog closes. Any successful reply tagged "isLogin" sets the flag to
     * true; the reply body is not inspected.
     */
    private void isLogin() {
        HashMap<String, String> map = new HashMap<>();
        request.get("https://api.shop.example/index.php//user/mydata", map, "isLogin");
    }


    @Override
    public void onSuccess(String result, String requestTag) {
        if ("comm_sorts".equals(requestTag)) {
            List<SortBean> list = GsonUtils.fromJson(result, new TypeToken<List<SortBean>>() {}.getType());
            // The goods request is sent before the category list is refilled. When the list is
            // empty, no goods request goes out and the goods pane keeps its previous contents.
            if (!list.isEmpty()) getGoodsData(list.get(0).getId());

            sortData.clear();
            SortBean sort = new SortBean();
            sort.setId("-1");
            sort.setCate_name("全部");
            sortData.addAll(list);
            sortAdapter.notifyDataSetChanged();

        } else if ("product_cate".equals(requestTag)) {//商品列表
            // The reply is parsed twice: first as BaseBean to read its code, then, only when the
            // code is 1, as a typed list. Any other code shows the server message as a toast and
            // leaves the goods list unchanged.
            BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
            if (baseBean.getCode() == 1) {
                BaseJsonBean<List<CommodityInfoBean>> listBaseJsonBean = GsonUtils.fromJson(result, new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
                }.getType());
                List<CommodityInfoBean> list = listBaseJsonBean.getData();
                data.clear();
                data.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShort(baseBean.getMsg());
            }


        } else if ("searchProduct".equals(requestTag)) {
            // Search replies are used without a code check and replace the whole goods list.
            SearchBean searchBean = GsonUtils.fromJson(result, SearchBean.class);
            List<CommodityInfoBean> list = searchBean.getData();
            data.clear();
            data.addAll(list);
            adapter.notifyDataSetChanged();
        }else if("isLogin".equals(requestTag)){
            isLogin = true;
        }
    }

    @Override
    public void onFailed() {

    }


    private void recyclerListeners() {
        // Both ids must be registered before the adapter reports clicks on them; the listener then
        // branches on the clicked view's id.
        adapter.addChildClickViewIds(R.id.rl_sortgoods, R.id.shoppingcart);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.rl_sortgoods) {
                    // The user counts as logged out when "token" in the "user_table" preferences
                    // is missing or empty. Dismissing the dialog sends the login check whether or
                    // not a login took place.
                    if (TextUtils.isEmpty(SPUtils.getInstance("user_table").getString("token", ""))) {
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    } else {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("goodsId", data.get(position).getId());
                        startActivity(intent);
                    }

                } else if (view.getId() == R.id.shoppingcart) {

                    if (TextUtils.isEmpty(SPUtils.getInstance("user_table").getString("token", ""))) {
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    } else {
                        shopcart(data.get(position));
                    }
                }
            }
        });
    }

    /**
     * Builds a minimal GoodsDetailBean from the list item: its id parsed with Integer.valueOf, so
     * a non-numeric id throws NumberFormatException, plus name, price and a one-photo list. A new
     * dialog replaces the stored one on each call.
     */
    public void shopcart(CommodityInfoBean model) {
        bottomSheetDialog = new CartBottomDialog(getActivity(), model.getId());
        GoodsDetailBean detailBean = new GoodsDetailBean();
        detailBean.setId(Integer.valueOf(model.getId()));
        detailBean.setPro_name(model.getPro_name());
        detailBean.setPro_price(model.getPro_price());
        detailBean.setPhoto_str(new ArrayList<String>() {{
            add(model.getPhoto_x());
        }});
        bottomSheetDialog.setGoodsDetailBean(detailBean);
        bottomSheetDialog.show();
    }

}
