/*
 * Lists shop orders under six status tabs, with pull-to-refresh and load-more paging, and runs
 * per-row actions (delete, confirm receipt, cancel, pay, add to cart, open detail screens) against
 * the order endpoints. Every request goes through one RequestUtilByOk, and each successful reply
 * comes back to onSuccess, which picks its branch from the string tag passed with the request. The
 * fields type and page decide what ordershow asks for and whether a reply replaces or extends
 * data, the list the adapter draws. A Timer re-requests the list every second while the to-pay tab
 * is active, until onDestroy stops it. Alipay runs on a worker thread and hands its result to
 * MyHandler, which reads orderid, the id last stored by ali_pay or by a row action.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.LogisticsActivity;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.adapter.OrderAdapter;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.OrderInfoBean;
import com.example.shopcode.beans.PayBean;
import com.example.shopcode.beans.PayResult;
import com.example.shopcode.beans.WXPayParamsBean;
import com.example.shopcode.interfaces.PayType;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.utils.WXPayUtil;
import com.example.shopcode.views.CancelorderDialog;
import com.example.shopcode.views.ConfirmgoodsDialog;
import com.example.shopcode.views.DeleteorderDialog;
import com.example.shopcode.views.EmptyListView;
import com.example.shopcode.views.PayBottomDialog;
import com.example.shopcode.views.QuitDialog;
import com.example.shopcode.views.RushDialog;
import com.example.shopcode.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own network callback, tab-group listener, row child-click listener and tab-text
 * click listener, so every user action and server reply ends up in a method of this class.
 */
public class MyorderActivity extends FragmentActivity implements RequestUtilByOk.RequestCallback, RadioGroup.OnCheckedChangeListener, OnItemChildClickListener, View.OnClickListener {
    /**
     * Built over data itself, so each change to data must be followed by notifyDataSetChanged for
     * the rows to update; setAllPayment switches it between the to-pay layout and the others.
     */
    OrderAdapter adapter;
    /**
     * Created with this activity as callback, so each reply arrives in onSuccess or onFailed
     * together with the tag given to get or post.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    RadioGroup tabBar;
    /**
     * Tab index 0 to 5, set from the intent extra, the radio group or the tab texts, and read by
     * ordershow, setTabStatus, the poll and onSuccess.
     */
    int type = 0;
    TwinklingRefreshLayout refreshLayout;
    /**
     * Shared with the adapter: onSuccess clears it for a first page and appends for later pages,
     * and row handlers read from it by adapter position.
     */
    List<OrderInfoBean.OrderInfo> data = new ArrayList<>();
    RecyclerView orderrecycler;
    RelativeLayout conleftarrow;
    /**
     * Id of the order the last action touched; row handlers and ali_pay write it, and MyHandler
     * passes it to the screen it opens after Alipay.
     */
    String orderid;
    /**
     * Constructed along with the activity, so its messages are handled on the main thread and can
     * start activities.
     */
    MyHandler mHandler = new MyHandler();
    /**
     * One-based page index sent to the order list; it goes up only in onLoadMore and goes back to
     * 1 on every tab change, reload or refresh.
     */
    int page = 1;
    /**
     * Cleared when an order_show reply has a code other than 1 and set again by the next
     * successful one; onLoadMore refuses to request while it is false.
     */
    boolean loadAble = true;
    TextView tv_allgoods,tv_forpayment,tv_sendgoods,tv_forgoods,tv_beengoods, tv_haverefund;
    /**
     * Underline views under the six tab texts, in the same order as type 0 to 5.
     */
    View view1, view2, view3, view4, view5, view6;
    /**
     * Stays null until loopRequest and goes back to null in onDestroy.
     */
    Timer loopTask;
    /**
     * Wires the six tab texts, the row child clicks and the back arrow, then applies the tab from
     * the intent, registers the refresh listeners and starts the one-second poll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        tabBar = findViewById(R.id.tab_bar);
        tv_allgoods = findViewById(R.id.tv_allgoods);
        tv_allgoods.setOnClickListener(this);
        tv_forpayment =  findViewById(R.id.tv_forpayment);
        tv_forpayment.setOnClickListener(this);
        tv_sendgoods =  findViewById(R.id.tv_sendgoods);
        tv_sendgoods.setOnClickListener(this);
        tv_forgoods =  findViewById(R.id.tv_forgoods);
        tv_forgoods.setOnClickListener(this);
        tv_beengoods =  findViewById(R.id.tv_beengoods);
        tv_beengoods.setOnClickListener(this);
        tv_haverefund =  findViewById(R.id.tv_haverefund);
        tv_haverefund.setOnClickListener(this);
        orderrecycler = findViewById(R.id.orderrecycler);
        refreshLayout = findViewById(R.id.refresh_view);
        view1 =findViewById(R.id.view1);
        view2 =findViewById(R.id.view2);
        view3 =findViewById(R.id.view3);
        view4 =findViewById(R.id.view4);
        view5 =findViewById(R.id.view5);
        view6 =findViewById(R.id.view6);
        adapter = new OrderAdapter(data);
        // Drawn by the adapter when data is empty, including after a no-orders reply on page 1.
        adapter.setEmptyView(new EmptyListView(this));
        // Only the views with these ids send clicks to onItemChildClick; a new row button needs
        // its id added here and a branch there.
        adapter.addChildClickViewIds(R.id.delete, R.id.confirmgoods, R.id.check,
                R.id.buyagain, R.id.gopay, R.id.customer, R.id.cancelorder, R.id.request, R.id.rl_ordermess, R.id.rush, R.id.shop_cart,R.id.checkLogistics);
        adapter.setOnItemChildClickListener(this);
        orderrecycler.setAdapter(adapter);
        orderrecycler.setLayoutManager(new LinearLayoutManager(this));
        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // May be null when the caller passed no order_id; later actions overwrite it before it is
        // used.
        orderid = getIntent().getStringExtra("order_id");
        // Registered before setTabStatus calls tabBar.check, so a check that changes the selection
        // reaches onCheckedChanged.
        tabBar.setOnCheckedChangeListener(this);
        initData();
        setTabStatus();
        refresh();
        // Started once for the activity's whole life whatever tab is shown; the task itself checks
        // type on every tick.
        loopRequest();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the current tab from page 1 on return from another screen.
        page = 1;
        ordershow();
    }

    /**
     * Cancels the timer so no later tick calls ordershow on a finished activity; nulling the field
     * lets a new loopRequest create a new timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loopTask != null) {
            loopTask.cancel();
            loopTask.purge();
            loopTask = null;
        }
    }

    private void initData() {
        // With no extra, type stays 0 and the all-orders tab is shown.
        type = getIntent().getIntExtra("type", 0);

    }


    /**
     * Hides all six underlines so that, once the caller shows one, exactly one is visible.
     */
    private void gone(){
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);
        view5.setVisibility(View.INVISIBLE);
        view6.setVisibility(View.INVISIBLE);
    }
    /**
     * Applies the intent's type at start: colours that tab's text, shows its underline and checks
     * the matching id in tabBar.
     */
    private void setTabStatus() {
        int id = -1;
        switch (type) {
            case 0:
                id=R.id.tv_allgoods;
                tv_allgoods.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view1.setVisibility(View.VISIBLE);
                break;
            case 1:
                id = R.id.tv_forpayment;
                tv_forpayment.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view2.setVisibility(View.VISIBLE);
                break;
            case 2:
                id = R.id.tv_sendgoods;
                tv_sendgoods.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view3.setVisibility(View.VISIBLE);
                break;
            case 3:
                id = R.id.tv_forgoods;
                tv_forgoods.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view4.setVisibility(View.VISIBLE);
                break;
            case 4:
                id = R.id.tv_beengoods;
                tv_beengoods.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view5.setVisibility(View.VISIBLE);
                break;
            case 5:
                id = R.id.tv_haverefund;
                tv_haverefund.setTextColor(Color.parseColor("#E02E24"));
                gone();
                view6.setVisibility(View.VISIBLE);
                break;
        }

        // A type outside 0 to 5 leaves id at -1, so no text is coloured and nothing is checked.
        if (id != -1) {
            tabBar.check(id);
        }
    }

    /**
     * 订单信息数据
     */
    private void ordershow() {
        // Maps the tab to the status filter the server takes, for example type 3 sends status=3
        // with the current page and type 5 sends status=5,6,7.
        String status = "";
        switch (type) {
            case 0:
                break;
            case 1:
                status = "2";
                break;
            case 2:
                status = "1";
                break;
            case 3:
                status = "3";
                break;
            case 4:
                status = "4";
                break;
            case 5:
                status = "5,6,7";
                break;
        }
        Log.d("mz--","type: "+type+":  status"+status);
        HashMap<String, String> map = new HashMap<>();
        // The all-orders tab sends no status parameter at all, only the page.
        if (type != 0) {
            map.put("status", status);
        }
        // The to-pay tab sends no page, so every reply for it holds the whole list, and onSuccess
        // replaces data with it instead of appending.
        if(type !=1){
            map.put("page", String.valueOf(page));
        }
        String url = "https://api.shop.example/index.php//order/ordershow";
        // Every list request shares the tag order_show, so a slow reply for a tab the user has
        // already left is still applied to data.
        request.get(url, map, "order_show");
    }

    /**
     * 删除订单
     */
    private void orderDelete(String orderId) {
        String url = "https://api.shop.example/index.php//order/orderDelete";
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // Putting the id in the tag lets the reply remove just that row; for id 42 the tag is
        // order_delete:42.
        request.get(url, map, "order_delete:" + orderId);
    }

    /**
     * 确认收货
     */
    private void orderConfirm(String orderId) {
        String url = "https://api.shop.example/index.php//order/orderConfirm";
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // The reply reloads page 1 of the current tab rather than editing the row in place.
        request.get(url, map, "order_confirm");
    }

    /**
     * 取消订单
     */
    private void orderCancel(String orderId) {
        String url = "https://api.shop.example/index.php//order/orderCancel";
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // Like confirm, success reloads page 1 of the current tab.
        request.get(url, map, "order_cancel");
    }

    /**
     * 退款接口
     */
    private void refund(String orderId) {
        String url = "https://api.shop.example/index.php//order/refund";
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // Sent as POST; its reply branch in onSuccess takes no action.
        request.post(url, map, "refund");
    }
    private void weixin_pay(String order) {
        String url = "https://api.shop.example/index.php//pay/weChatAppPay";
        HashMap<String, String> map = new HashMap<>();
        map.put("order", order);
        // Its reply opens InquirestatuActivity with the returned pay data.
        request.post(url, map, "weixin_pay");
    }
    private void ali_pay(String order) {
        // The order argument is JSON array text such as ["42"]; its first element goes to orderid
        // for MyHandler, and on a parse error orderid keeps its previous value while the request
        // is still sent.
        try {
            JSONArray jsonArray = new JSONArray(order);
             orderid = jsonArray.optString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.shop.example/index.php//Pay/aliAppPay";
        HashMap<String, String> map = new HashMap<>();
        map.put("order", order);
        request.post(url, map, "ali_pay");
    }
    /**
     * Used by the WeChat option of the pay dialog; the test_pay reply is parsed into
     * WXPayParamsBean and handed to WXPayUtil.goPay.
     */
    private void wxPay(String order){
        String url = "https://api.shop.example/index.php/pay/weChatAppPay";
        Map<String, String> map = new HashMap<>();
        map.put("order",order);
        request.post(url, map,"test_pay");

    }
    /**购物车添加
     */
    private void shopcart(String orderId) {
        String url = "https://api.shop.example/index.php//order/orderAddShop";
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // The reply only shows the server's message as a toast; the list is not reloaded.
        request.get(url, map, "shop_cart");
    }
    /**
     * 待付款页面每秒轮询刷新订单列表
     */
    private void loopRequest() {
        // Reuses an existing timer, so a second call schedules a second task on the same thread
        // instead of making another timer.
        if (loopTask == null) {
            loopTask = new Timer();
        }
        // First tick after 1000 ms, then every 1000 ms, on the Timer's own background thread
        // rather than the UI thread.
        loopTask.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on each tick, so leaving the to-pay tab stops the requests without
                // cancelling the timer, and returning to it starts them again.
                if (type == 1) {
                    ordershow();
                    Log.i("prince", "请求");
                }
            }
        }, 1000, 1000);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_allgoods:
                type = 0;
                break;
            case R.id.tab_forpayment:
                type = 1;
                break;
            case R.id.tab_sendgoods:
                type = 2;
                break;
            case R.id.tab_forgoods:
                type = 3;
                break;
            case R.id.tab_beengoods:
                type = 4;
                break;
            case R.id.tab_haverefund:
                type = 5;
                break;

        }
        page = 1;
        ordershow();
    }

    @Override
    public void onSuccess(String result, String tag) {
        // Runs for every tag, so both spinners stop whichever request replied.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
        // A code of 1 takes the per-tag branches below; any other code is acted on only for
        // order_show.
        BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
        if (baseBean.getCode() == 1) {
            if ("order_show".equals(tag)) {
                // A successful page turns load-more back on, even after an earlier reply turned it
                // off.
                loadAble = true;
                Log.d("mz--", "onSuccess: " + result);
                List<OrderInfoBean.OrderInfo> orderInfos = GsonUtils.<BaseJsonBean<List<OrderInfoBean.OrderInfo>>>fromJson(result, new TypeToken<BaseJsonBean<List<OrderInfoBean.OrderInfo>>>() {
                }.getType()).getData();
                // Page 1 replaces the list and later pages are appended. Tab changes, reloads and
                // pull-to-refresh reset page to 1 before requesting. The unpaged to-pay tab
                // always gets its whole list, so it always replaces.
                if (page == 1 || type == 1) {
                    data.clear();
                }
                data.addAll(orderInfos);
                // The to-pay tab renders its rows differently, so the adapter flag follows the tab
                // of each list reply.
                if (type == 1) {
                    adapter.setAllPayment(true);
                } else {
                    adapter.setAllPayment(false);
                }
                adapter.notifyDataSetChanged();
            } else if (tag.startsWith("order_delete:")) {
                // Parsed again as BaseJsonBean just to read the code, which the outer check has
                // already seen as 1.
                BaseJsonBean jsonBean = GsonUtils.fromJson(result, BaseJsonBean.class);
                if (jsonBean.getCode() == 1) {
                    // The tag carries the deleted order's id, so the reply removes that row even
                    // after other deletes or a reload.
                    data.removeIf(order -> tag.equals("order_delete:" + order.getId()));
                    adapter.notifyDataSetChanged();
                }
            } else if ("order_confirm".equals(tag)) {
                BaseJsonBean jsonBean = GsonUtils.fromJson(result, BaseJsonBean.class);
                if (jsonBean.getCode() == 1) {
                    // Resetting page first makes the reload replace data instead of appending to
                    // it.
                    page = 1;
                    ordershow();
                }
            } else if ("order_cancel".equals(tag)) {
                BaseJsonBean jsonBean = GsonUtils.fromJson(result, BaseJsonBean.class);
                if (jsonBean.getCode() == 1) {
                    page = 1;
                    ordershow();
                }
            } else if ("refund".equals(tag)) {

            } else if ("ali_pay".equals(tag)) {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result
                // map goes to mHandler with what set to -1 so the follow-up screens start on the
                // main thread.
                PayBean payBean = GsonUtils.fromJson(result,PayBean.class);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask payTask = new PayTask(MyorderActivity.this);
                        Map<String, String> stringMap = payTask.payV2(payBean.getData(),true);
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = stringMap;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }else if ("weixin_pay".equals(tag)) {
                PayBean payBean = GsonUtils.fromJson(result,PayBean.class);
                // Passes the returned data string to InquirestatuActivity as the pay extra.
                Intent intent=new Intent(this, InquirestatuActivity.class);
                intent.putExtra("pay",payBean.getData());
                startActivity(intent);
            } else if ("shop_cart".equals(tag)) {
                ToastUtils.showShort(baseBean.getMsg());
            }else if ("test_pay".equals(tag)) {
                // The data object becomes the WeChat pay parameters; any code other than 1 never
                // reaches this branch, so no pay is started.
                WXPayParamsBean payParamsBean = GsonUtils.<BaseJsonBean<WXPayParamsBean>>fromJson(result, new TypeToken<BaseJsonBean<WXPayParamsBean>>() {
                }.getType()).getData();
                WXPayUtil.goPay(payParamsBean);
            }

        } else {
            // Any failed list reply turns load-more off; for example page 3 failing leaves pages 1
            // and 2 on screen, and the next pull up only shows the last-page toast.
            if ("order_show".equals(tag)) {
                    loadAble = false;
                    refreshLayout.finishLoadmore();
                // Only the server message 暂无订单 on page 1 empties the list; a later page with that
                // message keeps the rows already loaded.
                if ("暂无订单".equals(baseBean.getMsg())) {
                    if (page == 1) {
                        data.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public void onFailed() {
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * Binds pull-down to a page-1 reload and pull-up to the next page; both go through ordershow
     * and end in onSuccess or onFailed.
     */
    private void refresh() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                page = 1;
                    ordershow();


            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // With load-more off, page is not increased, so a later successful page keeps
                // counting from where it stopped.
                if (!loadAble) {
                    ToastUtils.showShort("已经是最后一页了");
                    refreshLayout.finishLoadmore();
                } else {
                    // Increased before the request and not decreased if it fails, so a failed page
                    // is skipped by the next load-more.
                    page++;
                    ordershow();

                }
            }
        });
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        if (view.getId() == R.id.delete) {
            DeleteorderDialog deleteorderDialog = new DeleteorderDialog(MyorderActivity.this);
            deleteorderDialog.setCallback(new QuitDialog.ClickCallback() {
                @Override
                public void click() {
                    // The row is read when the user confirms, not when the delete button was
                    // tapped.
                    orderid = data.get(position).getId();
                    orderDelete(orderid);
                }
            });
            deleteorderDialog.show();
        } else if (view.getId() == R.id.confirmgoods) {
            ConfirmgoodsDialog confirmgoodsDialog = new ConfirmgoodsDialog(MyorderActivity.this);
            confirmgoodsDialog.setCallback(new ConfirmgoodsDialog.ClickCallback() {
                @Override
                public void click() {
                    // Also read at confirm time from whatever data holds then.
                    orderid = data.get(position).getId();
                    orderConfirm(orderid);
                }
            });
            confirmgoodsDialog.show();
        } else if (view.getId() == R.id.check) {
            Intent intent = new Intent(MyorderActivity.this, RefunddetailsActivity.class);
            // The detail screen gets both the order id and the row's specs.
            intent.putExtra("order_id", data.get(position).getId());
            intent.putExtra("specs", data.get(position).getSpecs());
            startActivity(intent);
        } else if (view.getId() == R.id.buyagain) {
            Intent intent = new Intent(MyorderActivity.this, DetailsActivity.class);
            // Opens the product screen by the row's product id, not the order id.
            intent.putExtra("goodsId", data.get(position).getPro_id());
            startActivity(intent);
        } else if (view.getId() == R.id.gopay) {
            // The order is taken when tapped: the to-pay poll may replace the list while a
            // dialog is open.
            String tappedId = data.get(position).getId();
            PayBottomDialog dialog = new PayBottomDialog(this,new PayBottomDialog.PayListener() {
                @Override
                public void payClick(PayType type) {
                    List<String> strings = new ArrayList<>();
                    strings.add(tappedId);
                    String orderIds = GsonUtils.toJson(strings);
                    switch (type) {
                        case ALI_PAY:
                            ali_pay(orderIds);
                            break;
                        case WX_PAY:
                            wxPay(orderIds);
                            // Reads the id back out of ["42"] as 42 and sets it with singleGoods
                            // on WXPayEntryActivity's static fields, where that screen reads them
                            // after the WeChat result.
                            WXPayEntryActivity.orderid = GsonUtils.<List<String>>fromJson(orderIds, new TypeToken<List<String>>(){}.getType()).get(0);
                            WXPayEntryActivity.singleGoods = true;
                            break;
                    }
                }
            });
            dialog.show();
        } else if (view.getId() == R.id.customer) {
            // Opens the customer-service link in whatever app handles ACTION_VIEW.
            Uri uri = Uri.parse("https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER?enc_scene=ENC_SCENE_PLACEHOLDER");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (view.getId() == R.id.cancelorder) {
            // Taken at tap time, so the cancel request targets this row even if the list changes
            // before confirming.
            String tappedId = data.get(position).getId();
            CancelorderDialog cancelorderDialog = new CancelorderDialog(MyorderActivity.this);
            cancelorderDialog.setCallback(new QuitDialog.ClickCallback() {
                @Override
                public void click() {
                    orderid = tappedId;
                    orderCancel(orderid);
                }
            });
            cancelorderDialog.show();
        } else if (view.getId() == R.id.request) {
            Intent intent = new Intent(MyorderActivity.this, ApplirefundActivity.class);
            // Also kept in orderid, though the refund screen gets it through the intent.
            orderid = data.get(position).getId();
            intent.putExtra("order_id", orderid);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_ordermess) {
            Intent intent = new Intent(MyorderActivity.this, OrderdetailsActivity.class);
            intent.putExtra("order_id", data.get(position).getId());
            startActivity(intent);
        }else if (view.getId() == R.id.checkLogistics) {
            //跳转物流信息
            Intent intent = new Intent(MyorderActivity.this, LogisticsActivity.class);
            intent.putExtra("order_id", data.get(position).getId());
            startActivity(intent);

        } else if (view.getId() == R.id.rush) {
            // Only shows the dialog; no request is sent.
            RushDialog rushDialog = new RushDialog(MyorderActivity.this);
            rushDialog.show();
        } else if (view.getId() == R.id.shop_cart) {
            // Sent straight away without a confirmation dialog.
            orderid = data.get(position).getId();
            shopcart(orderid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_allgoods:
                tv_allgoods.setTextColor(Color.parseColor("#E02E24"));
                tv_forpayment.setTextColor(Color.parseColor("#333333"));
                tv_sendgoods.setTextColor(Color.parseColor("#333333"));
                tv_forgoods.setTextColor(Color.parseColor("#333333"));
                tv_beengoods.setTextColor(Color.parseColor("#333333"));
                tv_haverefund.setTextColor(Color.parseColor("#333333"));
                type = 0;
                gone();
                view1.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_forpayment:
                tv_allgoods.setTextColor(Color.parseColor("#333333"));
                tv_forpayment.setTextColor(Color.parseColor("#E02E24"));
                tv_sendgoods.setTextColor(Color.parseColor("#333333"));
                tv_forgoods.setTextColor(Color.parseColor("#333333"));
                tv_beengoods.setTextColor(Color.parseColor("#333333"));
                tv_haverefund.setTextColor(Color.parseColor("#333333"));
                type = 1;
                gone();
                view2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sendgoods:
                tv_allgoods.setTextColor(Color.parseColor("#333333"));
                tv_forpayment.setTextColor(Color.parseColor("#333333"));
                tv_sendgoods.setTextColor(Color.parseColor("#E02E24"));
                tv_forgoods.setTextColor(Color.parseColor("#333333"));
                tv_beengoods.setTextColor(Color.parseColor("#333333"));
                tv_haverefund.setTextColor(Color.parseColor("#333333"));
                type = 2;
                gone();
                view3.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_forgoods:
                tv_allgoods.setTextColor(Color.parseColor("#333333"));
                tv_forpayment.setTextColor(Color.parseColor("#333333"));
                tv_sendgoods.setTextColor(Color.parseColor("#333333"));
                tv_forgoods.setTextColor(Color.parseColor("#E02E24"));
                tv_beengoods.setTextColor(Color.parseColor("#333333"));
                tv_haverefund.setTextColor(Color.parseColor("#333333"));
                type = 3;
                gone();
                view4.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_beengoods:
                tv_allgoods.setTextColor(Color.parseColor("#333333"));
                tv_forpayment.setTextColor(Color.parseColor("#333333"));
                tv_sendgoods.setTextColor(Color.parseColor("#333333"));
                tv_forgoods.setTextColor(Color.parseColor("#333333"));
                tv_beengoods.setTextColor(Color.parseColor("#E02E24"));
                tv_haverefund.setTextColor(Color.parseColor("#333333"));
                type = 4;
                gone();
                view5.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_haverefund:
                tv_allgoods.setTextColor(Color.parseColor("#333333"));
                tv_forpayment.setTextColor(Color.parseColor("#333333"));
                tv_sendgoods.setTextColor(Color.parseColor("#333333"));
                tv_forgoods.setTextColor(Color.parseColor("#333333"));
                tv_beengoods.setTextColor(Color.parseColor("#333333"));
                tv_haverefund.setTextColor(Color.parseColor("#E02E24"));
                type = 5;
                gone();
                view6.setVisibility(View.VISIBLE);
                break;
        }
        // Any other id skips the switch but still reloads page 1 with the current type.
        page = 1;
        ordershow();
    }

    /**
     * Receives only the Alipay result posted by the pay thread in onSuccess.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.what is not read, so any message sent here is treated as an Alipay result map.
            Map<String, String> resultMap = (Map<String, String>) msg.obj;
            PayResult payResult = new PayResult(resultMap);
            // Status 9000 opens PayActivity with orderid; any other status, or none, opens the
            // order detail screen and closes this one.
            if ("9000".equals(payResult.getResultStatus())) {
                Intent intent = new Intent(MyorderActivity.this, PayActivity.class);
                intent.putExtra("order_id", orderid);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MyorderActivity.this, OrderdetailsActivity.class);
                intent.putExtra("order_id", orderid);
                startActivity(intent);
                finish();
            }
        }
    }
}
