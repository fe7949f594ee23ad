/*
 * Shows the user's shopping cart as a list, keeps a running total of the checked rows and sends
 * cart changes to the server. Every server call goes through one RequestUtilByOk with a string
 * tag, and each reply comes back to onSuccess, which switches on the reply code and that tag to
 * reload rows, drop a deleted row or record a login. The data list is the shared state: loads
 * replace it in place, the select-all box and the adapter's row callbacks change its checked flags
 * and quantities, and countAll recomputes the total from it after each change. The cart reloads on
 * resume, on pull-to-refresh, after adding from the recommendation footer, on a WXAccessBean event
 * while started, and when the fragment is hidden. Checkout joins the checked row ids into a comma
 * list for the order screen.
 */
package com.example.shopcode.Fragments.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.activity.my.MycollectActivity;
import com.example.shopcode.adapter.CartAdapter;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CartInfoBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.WXAccessBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.LoginBottomDialog;
import com.example.shopcode.views.RecommendView;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Five callback roles meet here: view clicks, adapter child clicks, request replies, the
 * select-all box and per-row adapter events, and all of them read or change the same data list.
 */
public class ShopCartFragment extends Fragment implements View.OnClickListener, OnItemChildClickListener, RequestUtilByOk.RequestCallback, CompoundButton.OnCheckedChangeListener, CartAdapter.CheckGoodsListener {

    /**
     * Built at field initialisation with this fragment as the callback, so every reply lands in
     * onSuccess or onFailed, where the tag string passed with the request tells the replies apart.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * Rows in display order; adapter callbacks pass positions that index straight into this list,
     * which is why it is cleared, refilled and filtered in place and then followed by
     * notifyDataSetChanged.
     */
    List<CartInfoBean> data = new ArrayList<>();
    CartAdapter adapter;
    /**
     * Whether rows show their delete control; tv_manage flips it and hands it to the adapter.
     */
    boolean showDelete = false;
    CheckBox cb_check_all;
    TextView total_money;
    TwinklingRefreshLayout refreshLayout;
    RecyclerView rvCart;
    RTextView tv_wind_up;
    RTextView tv_snap_up;
    RTextView tv_check;
    RelativeLayout rl_hint;
    RelativeLayout rl_login;
    RelativeLayout bottom;
    View background;
    RelativeLayout rl_message;
    /**
     * Set from whether a token is stored, in jump, and set to true after a successful "isLogin"
     * reply.
     */
    private boolean isLogin = false;

    RecommendView recommendView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopcart, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tv_manage).setOnClickListener(this);
        view.findViewById(R.id.tv_wind_up).setOnClickListener(this);
        rl_message = view.findViewById(R.id.rl_message);
        bottom = view.findViewById(R.id.bottom);

        background = view.findViewById(R.id.background);
        refreshLayout = view.findViewById(R.id.refresh_view);
        rvCart = view.findViewById(R.id.rv_cart);
        cb_check_all = view.findViewById(R.id.cb_check_all);
        cb_check_all.setOnCheckedChangeListener(this);
        total_money = view.findViewById(R.id.total_money);
        tv_wind_up = view.findViewById(R.id.tv_wind_up);
        rl_hint = view.findViewById(R.id.rl_hint);
        tv_snap_up = view.findViewById(R.id.tv_snap_up);
        tv_snap_up.setOnClickListener(this);
        tv_check = view.findViewById(R.id.tv_check);
        tv_check.setOnClickListener(this);
        rl_login = view.findViewById(R.id.rl_login);
        rl_login.setOnClickListener(this);

        adapter = new CartAdapter(data, this);
        recommendView = new RecommendView(getActivity());
        // Adding goods from the recommendation footer reloads the cart so that the new row
        // appears.
        recommendView.setSpecClickListener(new SpecClickListener() {
            @Override
            public void onClick(GoodsDetailBean bean) {
                getCartData();
                Log.i("shopdev","加入购物车");
            }
        });
        adapter.setFooterView(recommendView);
        // Only these two child view ids are routed to onItemChildClick.
        adapter.addChildClickViewIds(R.id.delete,R.id.rl_goods);
        adapter.setOnItemChildClickListener(this);
        rvCart.setAdapter(adapter);
        rvCart.setNestedScrollingEnabled(false);
        rvCart.setLayoutManager(new LinearLayoutManager(getActivity()));

        // When offline, only the message area and bottom bar are hidden and a toast is shown; the
        // listeners are still set up and the reload in onResume still sends its request.
        if(checkNetworkAvailable(getActivity())==false){//判断网络是否连接
            rl_message.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            Toast.makeText(getContext(), "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
        }

        refresh();

    }
    /**
     * Runs on the main thread, and only between onStart and onStop while registered; each event
     * reloads the cart.
     */
    @Subscribe(threadMode =ThreadMode.MAIN)
    public void handleMessage( WXAccessBean bean) {
        getCartData();
    }
    public void refreshData() {
        getCartData();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // jump rereads the stored token and binds the two buttons' listeners again on every
        // resume, replacing the fragment-wide listener that onViewCreated gave them.
        jump();
        getCartData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void jump() {
        // Counts as logged in when the "user_table" preferences hold a non-empty token.
        isLogin = !TextUtils.isEmpty(SPUtils.getInstance("user_table").getString("token"));
        tv_snap_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).tabBar.check(R.id.tab_home);
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time instead of using isLogin, so a login made since
                // the last resume is seen.
                if (TextUtils.isEmpty(SPUtils.getInstance("user_table").getString("token", ""))) {
                    LoginBottomDialog dialog = new LoginBottomDialog(getActivity());
                    dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                           // After the login dialog closes, user data is requested; a code-1 reply
                           // sets isLogin to true.
                           isLogin();
                        }
                    });
                    dialog.showAtLocation(background, Gravity.NO_GRAVITY,0,0);
                } else {
                    Intent intent = new Intent(getActivity(), MycollectActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    //购物车界面是否展示了
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //不可见时刷新
        if (!isVisibleToUser) {
            getCartData();
        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED, and false when the manager is
     * missing, the list is null or empty, or none is connected.
     */
    public boolean checkNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private void isLogin() {
        String url = "https://api.shop.example/index.php//user/mydata";
        request.get(url, new HashMap<>(), "isLogin");
    }

    private void getCartData() {
        String url = "https://api.shop.example/index.php//shopping/shoppingShow";
        request.get(url, new HashMap<>(), "cart_show");


    }

    private void delCart(String id) {
        Map<String, String> params = new HashMap<>();
        String url = "https://api.shop.example/index.php//shopping/delShopping";

        params.put("token", ConfigValue.token);
        params.put("id", id);
        // The tag carries the row id so that onSuccess can find which row the reply belongs to.
        request.post(url, params, "del_cart:" + id);
    }


    /**
     * Sums price times quantity over the checked rows only; for example, checked rows "12.5"×2 and
     * "3"×1 give 28.0, shown as "¥ 28.00元".
     */
    private void countAll() {
        double money = 0;
        for (CartInfoBean bean : data) {
            if (bean.isChecked()) {
                money += Double.valueOf(bean.getPrice()) * bean.getPro_num();

            }
        }
        String all_money = String.format("%.2f元", money);
        total_money.setText("¥ " + all_money);
    }

    private void editNum(String sku_id, int type) {
        String url = "https://api.shop.example/index.php//shopping/editShoppingNum";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", sku_id);
        // A type of 0 sends "dec", 1 sends "inc", and any other value sends an empty string.
        params.put("num", type == 0 ? "dec" : type == 1 ? "inc" : "");
        request.get(url, params, "edit_num");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wind_up:
                // This gate sums every row, checked or not, so only a cart with no value at all
                // gets the "select goods first" toast here; the check on the joined ids below
                // handles a cart with nothing checked.
                double money = 0;
                for (CartInfoBean bean : data) {
                    money += Double.valueOf(bean.getPrice()) * bean.getPro_num();
                }
                if (money == 0.00) {
                    ToastUtils.showShort("请先选择商品");
                } else {
                    List<String> list = new ArrayList();
                    for (CartInfoBean beans : data) {
                        if (beans.isChecked() == true) {
                            list.add(beans.getId());
                        }
                    }
                    // Joins the checked ids with trailing commas, so ids 5 and 9 build "5,9,".
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String s : list) {
                        stringBuffer.append(s).append(",");
                    }
                    if(TextUtils.isEmpty(stringBuffer.toString())){

                            ToastUtils.showShort("请先选择商品");


                    }else {
                        rl_hint.setVisibility(View.GONE);
                    // Drops the final comma, which turns "5,9," into "5,9" for the order screen.
                    String cartids = stringBuffer.substring(0, stringBuffer.length() - 1);
                    Intent intent = new Intent(getActivity(), ConfirmorderActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("cart_ids", cartids);
                    startActivity(intent);
                    // Unchecking select-all fires onCheckedChanged, which clears every row's check
                    // and shows a total of 0.00; nothing happens if the box was already unchecked.
                    cb_check_all.setChecked(false);

                }
                }

                break;
            case R.id.tv_manage:

                showDelete = !showDelete;
                adapter.setShowDelete(showDelete);
                break;
        }
    }

    @Override
    public void onSuccess(String response, String flag) {
        // Both the success path and the failure path stop the pull-to-refresh spinner when the
        // layout is on screen.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
           }
        // The reply is parsed once as a plain envelope for its code and message, and for cart
        // loads it is parsed again with the typed row list.
        BaseBean baseBean = GsonUtils.fromJson(response, BaseBean.class);

        switch (baseBean.getCode()) {
            case 1:
                if ("cart_show".equals(flag)) {
                    BaseJsonBean<List<CartInfoBean>> bean = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<List<CartInfoBean>>>() {
                    }.getType());
                    List<CartInfoBean> list = bean.getData();
                    if (list == null || list.size() == 0) {
                        rl_hint.setVisibility(View.VISIBLE);
                    } else {
                        rl_hint.setVisibility(View.GONE);
                    }
                    // Copies the rows into the existing list and gives each the select-all state,
                    // so a reload keeps "all checked" but drops checks made on single rows.
                    this.data.clear();
                    if (list != null) {
                        this.data.addAll(list);
                    }
                    for (CartInfoBean beans : this.data) {
                        beans.setChecked(cb_check_all.isChecked());
                    }
                    adapter.notifyDataSetChanged();
                    countAll();
                } else if (flag.startsWith("del_cart:")) {
                    // Removes the row whose id the delete sent, which the tag carries, so replies
                    // in any order and reloads before them remove the right row.
                    this.data.removeIf(row -> flag.equals("del_cart:" + row.getId()));
                    adapter.notifyDataSetChanged();
                    countAll();
                    if (this.data != null && this.data.size() != 0) {
                        rl_hint.setVisibility(View.GONE);
                     }else{
                        rl_hint.setVisibility(View.VISIBLE);
                    }
                } else if ("edit_num".equals(flag)) {
                    // A quantity change reply needs no work here, because the shown quantity was
                    // already updated through changed.
                    break;
                } else if ("isLogin".equals(flag)) {
                    isLogin = true;
                }
                break;
            case 0:
                // A code of 0 counts as an empty cart only for a cart load with this exact
                // message; any other code-0 reply is ignored.
                if ("cart_show".equals(flag) && "购物车为空".equals(baseBean.getMsg())) {
                    rl_hint.setVisibility(View.VISIBLE);
                    this.data.clear();
                    adapter.notifyDataSetChanged();
                    countAll();
                }
                break;
            default:
                // Any code other than 0 or 1 shows the server's message as a toast.
                ToastUtils.showShort(baseBean.getMsg());
                break;
        }
    }


    @Override
    public void onFailed() {
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        switch (view.getId()) {
            case R.id.delete:
                // Only sends the delete request; the row stays in the list until the matching
                // reply removes it.
                delCart(data.get(position).getId());
                break;
            case R.id.rl_goods:
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // Opens the details screen with the product id (pro_id), not the cart row id.
                intent.putExtra("goodsId", data.get(position).getPro_id());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Gives every row the box's state and sums all rows, showing that sum when checked and
        // 0.00 when unchecked; rows "12.5"×2 and "3"×1 show "¥ 28.00元" or "¥ 0.00元".
        double money = 0;
        for (CartInfoBean bean : data) {
            bean.setChecked(isChecked);
            money += Double.valueOf(bean.getPrice()) * bean.getPro_num();
        }
        String all_money = String.format("%.2f元", isChecked ? money : 0.0);
        total_money.setText("¥ " + all_money);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void checked(boolean isCheck, int position) {
        // Stores the row's new check state before recomputing, since countAll reads only the
        // flags.
        data.get(position).setChecked(isCheck);
        countAll();
    }

    @Override
    public void changed(int number, int position) {
        // Updates only the local quantity and total; the server is told separately through
        // actionAdd or actionSubtract.
        data.get(position).setPro_num(number);
        countAll();

    }

    @Override
    public void actionAdd(int position) {
        // Sends the cart row id, not the product id, as the id to change.
        editNum(data.get(position).getId(), 1);
    }

    @Override
    public void actionSubtract(int position) {
        editNum(data.get(position).getId(), 0);
    }

    private void refresh() {
        // Load-more is turned off; a pull-down reloads both the cart and the recommendation
        // footer.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                getCartData();
                recommendView.recommend();

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more does no loading and only closes its footer after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();

                    }
                }, 2000);
            }
        });
    }
}
