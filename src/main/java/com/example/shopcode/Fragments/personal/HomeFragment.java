/*
 * Builds the shop's home screen: a two-column staggered grid of goods whose header holds a banner
 * carousel, a flash-sale card and a vertical list of hot items. All four are filled from GET
 * requests sent through one RequestUtilByOk that reports back to this fragment. Each request
 * carries a flag string, and onSuccess switches first on the response code and then on that flag
 * to pick which list, adapter or header view to update. onViewCreated wires views and listeners
 * and starts a Timer that re-requests the flash-sale item every second, while onResume and
 * pull-to-refresh re-request all four data sets.
 */
package com.example.shopcode.Fragments.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activities.SearchActivity;
import com.example.shopcode.activity.my.BindphoneActivity;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.adapter.AllcommAdapter;
import com.example.shopcode.adapter.RecycleViewAdapter;
import com.example.shopcode.beans.BannerBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.SpikeBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.Bannerview;
import com.example.shopcode.views.CartBottomDialog;
import com.example.shopcode.views.HomeHeadView;
import com.example.shopcode.views.HomeTitleView;
import com.example.shopcode.views.LoginBottomDialog;
import com.example.shopcode.views.MyProgress;
import com.example.shopcode.views.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ruffian.library.widget.RTextView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the callback for every request this fragment sends (onSuccess/onFailed), as the banner
 * click listener, and as a plain View click listener.
 */
public class HomeFragment extends Fragment implements RequestUtilByOk.RequestCallback, OnBannerListener, View.OnClickListener {


    private TextView search;
    /**
     * Replaced by a fresh dialog on each shopcart or buy call, so only the latest one is held.
     */
    private CartBottomDialog bottomSheetDialog;
    private RecyclerView allrecyclerView;
    /**
     * Anchor view for every login sheet; the sheets are shown at offset 0,0 from it.
     */
    View background;

    //banner
    Banner banner;
    //秒杀活动
    RoundImageView iv_spike;
    /**
     * Text views of the flash-sale card in the header, rewritten on every miao_product response.
     */
    TextView comm_introduce, comm_name, sales, original, money, status, data1, data2, tv_time;
    RTextView rt1, rt2;
    TextView tv1, tv2;
    /**
     * rl_buy's click listener is swapped several times: by setListeners, then by onSuccess
     * according to the flash-sale state.
     */
    RelativeLayout rl_spike, rl_time, rl_snapup, rl_buy, rl_burst;
    MyProgress myProgress;
    GoodsDetailBean goods;

    //抢购列表
    private RecyclerView mRecyclerView;
    /**
     * Pull-to-refresh container; any response or failure ends its refreshing state.
     */
    TwinklingRefreshLayout refreshLayout;

    //适配器
    RecycleViewAdapter adapter;
    /**
     * Grid adapter backed by goodsList, while adapter is backed by list; both lists are cleared
     * and refilled in place so each adapter keeps the same list reference.
     */
    AllcommAdapter allAdapter;
    /**
     * Created in onViewCreated and cancelled in onStop; only onViewCreated creates it, so it stays
     * null after a stop unless the view is rebuilt.
     */
    Timer timer;
    /**
     * Drives the once-per-second flash-sale polling; it lives until onDestroy, so polling
     * continues while the fragment is stopped.
     */
    Timer loopTask;
    /**
     * 图片
     */
    private List<Integer> image = new ArrayList<>();
    /**
     * Hot-item rows for the header list; the click handlers index it with the adapter position.
     */
    private List<CommodityInfoBean> list = new ArrayList();
    /**
     * Goods shown in the grid, filled by commodity_list responses.
     */
    private List<CommodityInfoBean> goodsList = new ArrayList();

    private List<SpikeBean> spikeBean = new ArrayList<>();

    /**
     * Built at field initialisation with this fragment as callback, so every response returns to
     * onSuccess or onFailed tagged with the flag given to get.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * Empty until the first miao_product response; click listeners read it when tapped, so they
     * always use the id from the most recent poll.
     */
    String miaoId = "";
    String goodsId;
    /**
     * Becomes true after a successful isLogin response; the shown code never sets it back to
     * false.
     */
    private boolean isLogin = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        search = view.findViewById(R.id.search);
        background = view.findViewById(R.id.background);
        allrecyclerView = view.findViewById(R.id.allrecyclerView);
        // The grid adapter must exist before the header is attached to it just below.
        allAdapter = new AllcommAdapter(goodsList);
        // The header's child views are looked up from headView rather than the fragment root,
        // because the header lives inside the grid adapter and not in the inflated layout.
        HomeHeadView headView = new HomeHeadView(getActivity());
        rl_time = headView.findViewById(R.id.rl_time);
        tv_time = headView.findViewById(R.id.tv_time);
        myProgress = headView.findViewById(R.id.my_progress);
        rl_snapup = headView.findViewById(R.id.rl_snapup);
        rl_buy = headView.findViewById(R.id.rl_buy);
        // This listener is replaced by setListeners later in this method, since a View holds one
        // click listener at a time.
        rl_buy.setOnClickListener(this);
        // setHeaderView puts headView first in the header area; addHeaderView then appends the
        // title view beneath it.
        allAdapter.setHeaderView(headView);
        allAdapter.addHeaderView(new HomeTitleView(getActivity()));
        allrecyclerView.setAdapter(allAdapter);
        allrecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        banner = headView.findViewById(R.id.banner);
        banner.setOnBannerListener(this);
        //设置加载图片的方式（图片url）
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object o, View view) {
                ImageView bannerview = view.findViewById(R.id.bannerview);
                Glide.with(context).load(o).into(bannerview);
            }

            @Override
            public View createImageView(Context context) {
                return new Bannerview(context);
            }
        });

        iv_spike = headView.findViewById(R.id.iv_spike);
        comm_introduce = headView.findViewById(R.id.comm_introduce);
        comm_name = headView.findViewById(R.id.comm_name);
        sales = headView.findViewById(R.id.sales);
        original = headView.findViewById(R.id.original);
        money = headView.findViewById(R.id.money);
        status = headView.findViewById(R.id.status);
        rl_spike = headView.findViewById(R.id.rl_spike);

        data1 = headView.findViewById(R.id.data1);
        data2 = headView.findViewById(R.id.data2);
        rt1 = headView.findViewById(R.id.rt1);
        rt2 = headView.findViewById(R.id.rt2);
        tv1 = headView.findViewById(R.id.tv1);
        tv2 = headView.findViewById(R.id.tv2);

        // The custom font is applied only to tv1 and tv2.
        Typeface iconfont = ResourcesCompat.getFont(getContext(), R.font.ziti);
        tv1.setTypeface(iconfont);
        tv2.setTypeface(iconfont);

        mRecyclerView = headView.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        adapter = new RecycleViewAdapter(list);
        // The hot-item list uses a vertical LinearLayoutManager and is nested in the grid's
        // header.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(manager);
        // Read from the host activity's intent; it is null when that extra is absent.
        goodsId = getActivity().getIntent().getStringExtra("goodsId");

        timer = new Timer();
        // Runs CommitTimer first after 100 ms, then every 1000 ms until onStop cancels the timer.
        timer.schedule(new CommitTimer(), 100, 1000);

        // With no connected network the grid is hidden and search disabled, but the requests below
        // are still sent either way.
        if (checkNetworkAvailable(getActivity())) {
            allrecyclerView.setVisibility(View.VISIBLE);
        } else {
            search.setEnabled(false);
            allrecyclerView.setVisibility(View.GONE);
            Toast.makeText(getContext(), "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
        }
        // Order matters: the listeners need the adapters and header views bound above, refresh
        // needs refreshLayout, initData sends the first banner request, and loopRequest starts
        // polling.
        setListeners();
        recyclerListeners();
        refresh();
        initData();
        loopRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and on each pull-to-refresh, re-requesting the grid, hot list,
        // flash-sale item and banner; the banner is thus requested twice on first display, once
        // from initData and once here.
        getCommodityList();
        explosionsList();
        miaoProduct();
        banner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // purge drops cancelled tasks and cancel stops the timer thread; nulling the field makes a
        // second onStop skip this block.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the flash-sale polling started by loopRequest; until then it keeps sending
        // requests every second.
        if (loopTask != null) {
            loopTask.cancel();
            loopTask.purge();
            loopTask = null;
        }
    }

    private void initData() {
        // Sends the banner request; the carousel is filled once its home_banner response arrives.
        banner();
        image.clear();
    }

    /**
     * Returns true as soon as any network reports CONNECTED; for example, Wi-Fi disconnected and
     * mobile connected gives true. A missing ConnectivityManager, or a null or empty network
     * array, gives false.
     */
    public boolean checkNetworkAvailable(Activity activity) {
        // The application context is used for the system service lookup rather than the activity
        // itself.
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null && networkInfos.length > 0) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setListeners() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // Opens the flash-sale product's details; miaoId is read at tap time, so it reflects the
        // latest poll. onSuccess later replaces this listener.
        rl_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("m_code", true);
                intent.putExtra("goodsId", miaoId);
                startActivity(intent);
            }
        });
    }

    private void recyclerListeners() {
        // Hot-list rows: btnBuy and shoppingcart open their dialogs without a token check, while
        // rl_goods and rl_burst require a token first.
        adapter.addChildClickViewIds(R.id.rl_burst, R.id.btnBuy, R.id.rl_goods, R.id.shoppingcart, R.id.btnBuy);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                //在此处可以对事件进行统一处理。通过view.getId()获取触发点击事情的控件id。
                if (view.getId() == R.id.btnBuy) {
                    // Opens the purchase dialog for the tapped row; confirming in it leads to
                    // ConfirmorderActivity.
                    buy(list.get(position));
                } else if (view.getId() == R.id.rl_goods) {
                    // The login token comes from the user_table preferences; a missing value
                    // defaults to the empty string, which TextUtils.isEmpty treats as not logged
                    // in.
                    String token = SPUtils.getInstance("user_table").getString("token", "");
                    if (!TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("goodsId", list.get(position).getId());
                        startActivity(intent);
                    } else {
                        // Without a token a login sheet appears; when it closes, isLogin() sends a
                        // login-state request, but the original tap is not repeated.
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    }
                } else if (view.getId() == R.id.shoppingcart) {
                    // Opens the cart dialog for the tapped row.
                    shopcart(list.get(position));
                } else if (view.getId() == R.id.rl_burst) {
                    String token = SPUtils.getInstance("user_table").getString("token", "");
                    if (!TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("goodsId", list.get(position).getId());
                        startActivity(intent);
                    } else {
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            }
        });
        // Grid cards: both the card body and its buy button open DetailsActivity after the same
        // token check, so the grid's buy button shows no purchase dialog.
        allAdapter.addChildClickViewIds(R.id.rl_all, R.id.btn_buy);
        allAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                //在此处可以对事件进行统一处理。通过view.getId()获取触发点击事情的控件id。
                if (view.getId() == R.id.rl_all) {
                    String token = SPUtils.getInstance("user_table").getString("token", "");
                    if (!TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("goodsId", goodsList.get(position).getId());
                        startActivity(intent);
                    } else {
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    }
                } else if (view.getId() == R.id.btn_buy) {
                    String token = SPUtils.getInstance("user_table").getString("token", "");
                    if (!TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("goodsId", goodsList.get(position).getId());
                        startActivity(intent);
                    } else {
                        LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                        loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isLogin();
                            }
                        });
                        loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            }
        });
    }

    private void loopRequest() {
        // An existing Timer is reused, so each extra call adds another polling task to the same
        // timer.
        if (loopTask == null) {
            loopTask = new Timer();
        }

        // Sends the miao_product request first after 1 s and then every 1 s; each result comes
        // back through onSuccess.
        loopTask.schedule(new TimerTask() {
            @Override
            public void run() {
                miaoProduct();
            }
        }, 1000, 1000);
    }

    /**
     * The try/catch keeps an exception inside run from escaping, since an uncaught exception in a
     * TimerTask ends the Timer's thread and every task scheduled on it.
     */
    class CommitTimer extends TimerTask {
        @Override
        public void run() {
            try {
                doSome(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void doSome(int s) {

        }
    }

    /**
     * banner轮播图
     */
    private class MyImageLoader implements ImageLoaderInterface {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            Glide.with(context).load(path).into((ImageView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            return null;
        }
    }

    /**
     * 首页轮播图
     */
    private void banner() {
        // The empty anonymous HashMap means no query parameters; the flag home_banner routes the
        // response to the carousel.
        request.get("https://api.shop.example/index.php//index/banner", new HashMap<String, String>() {
        }, "home_banner");
    }

    /**
     * 爆款秒杀
     */
    private void miaoProduct() {
        // Flag miao_product; besides onResume this request is repeated every second by
        // loopRequest.
        request.get("https://api.shop.example/index.php//IndexY/miaoProduct", new HashMap<String, String>() {
        }, "miao_product");
    }

    /**
     * 首页商品列表
     */
    private void getCommodityList() {
        // Flag commodity_list; the response replaces goodsList and refreshes the grid.
        request.get("https://api.shop.example/index.php//indexY", new HashMap<String, String>() {
        }, "commodity_list");
    }

    /**
     * 热卖爆款列表
     */
    private void explosionsList() {
        // Flag explosions_list; the response replaces list and refreshes the hot-item list.
        request.get("https://api.shop.example/index.php//IndexY/todayExplosions", new HashMap<String, String>() {
        }, "explosions_list");
    }

    /**
     * 秒杀提醒
     */
    private void remind() {
        // Sent from the rl_buy listener installed for m_code "0"; its notice response sets the
        // status text and may disable rl_buy.
        request.get("https://api.shop.example/index.php//Notice", new HashMap<String, String>() {
        }, "notice");
    }

    /**
     * 检查登录状态
     */
    private void isLogin() {
        // Flag isLogin; only a code 1 reply changes state, by setting the isLogin field.
        request.get("https://api.shop.example/index.php//user/mydata", new HashMap<>(), "isLogin");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSuccess(String response, String flag) {
        // Declared outside the branches because two separate m_code "1" branches assign it.
        double size;
        // Every response ends the refresh animation, whatever its flag, so a pull-to-refresh stops
        // at the first of its four replies, or at a polling reply.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
        }
        // Parsed once as a plain BaseJsonBean only to read code and msg; branches that need typed
        // data parse the response again with a TypeToken.
        BaseJsonBean baseJsonBean = GsonUtils.fromJson(response, BaseJsonBean.class);
        // Code 1 feeds every flag; code 0 draws only the flash-sale card and toasts msg for other
        // flags; 301 toasts and opens BindphoneActivity for any flag; other codes handle only
        // notice.
        switch (baseJsonBean.getCode()) {
            case 1:
                if ("home_banner".equals(flag)) {
                    // Collects one photo URL per banner entry in server order; setImages followed
                    // by start restarts the carousel with the new list, and an empty data list
                    // gives an empty carousel.
                    BannerBean bannerBean = GsonUtils.fromJson(response, BannerBean.class);
                    List<BannerBean.BannerInfo> data = bannerBean.getData();
                    List<String> pics = new ArrayList<>();
                    for (BannerBean.BannerInfo info : data) {
                        pics.add(info.getPhoto());
                    }
                    banner.setImages(pics);
                    banner.start();
                } else if ("commodity_list".equals(flag)) {
                    //首页商品列表
                    Type type = new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
                    }.getType();
                    // Re-parses with the generic type so data becomes a List of CommodityInfoBean;
                    // the cast below is unchecked.
                    baseJsonBean = GsonUtils.fromJson(response, type);
                    List<CommodityInfoBean> mList = (List<CommodityInfoBean>) baseJsonBean.getData();
                    // Clearing and refilling in place keeps the adapter's list reference valid
                    // before notifyDataSetChanged.
                    goodsList.clear();
                    goodsList.addAll(mList);
                    allAdapter.notifyDataSetChanged();
                } else if ("explosions_list".equals(flag)) {
                    //当日爆款列表
                    Type type = new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
                    }.getType();
                    baseJsonBean = GsonUtils.fromJson(response, type);
                    List<CommodityInfoBean> mList = (List<CommodityInfoBean>) baseJsonBean.getData();
                    list.clear();
                    list.addAll(mList);
                    adapter.notifyDataSetChanged();
                } else if ("miao_product".equals(flag)) {
                    //每时段第一个商品秒杀列表
                    Type type = new TypeToken<BaseJsonBean<SpikeBean.SpikeInfo>>() {
                    }.getType();
                    baseJsonBean = GsonUtils.fromJson(response, type);
                    // pro_num is the total stock, parsed as a double; Double.parseDouble throws
                    // NumberFormatException on non-numeric text and NullPointerException on null.
                    double psize = Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_num());
                    // Updated on every poll, so every details listener opens the product from the
                    // latest response.
                    miaoId = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_id();
                    String photo = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPhoto_x();
                    // Glide.with(Fragment) cannot start a load on a fragment that is not attached,
                    // so polling replies arriving after detachment skip the image.
                    if (isAdded()) Glide.with(this).load(photo).into(iv_spike);
                    comm_introduce.setText(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_content());
                    comm_name.setText(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_name());
                    original.setText("原价： " + ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_price_hui());
                    money.setText("¥" + ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_price());
                    String m_code = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getM_code();
                    // m_code selects the card layout: "1" shows the sold count, progress and a buy
                    // button; "0" shows the start time with a reminder button; "2" shows the ended
                    // state with the button disabled.
                    if ("1".equals(m_code)) {
                        // s_num is the remaining stock, so the sold count is pro_num minus s_num;
                        // for example, pro_num "100" and s_num "37" show 63, and the int cast
                        // truncates 62.5 to 62.
                        size = Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getS_num());
                        int i = (int) (psize - size);
                        sales.setText("已抢" + i + "件");
                        status.setText("抢购");
                        // Both listeners are re-created on each poll; they check the token at tap
                        // time and read miaoId then rather than capturing it.
                        rl_spike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String token = SPUtils.getInstance("user_table").getString("token", "");
                                if (!TextUtils.isEmpty(token)) {
                                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                    intent.putExtra("m_code", true);
                                    intent.putExtra("goodsId", miaoId);
                                    startActivity(intent);
                                } else {
                                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            isLogin();
                                        }
                                    });
                                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                                }
                            }
                        });
                        rl_buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String token = SPUtils.getInstance("user_table").getString("token", "");
                                if (!TextUtils.isEmpty(token)) {
                                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                    intent.putExtra("m_code", true);
                                    intent.putExtra("goodsId", miaoId);
                                    startActivity(intent);
                                } else {
                                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(getActivity());
                                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            isLogin();
                                        }
                                    });
                                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                                }
                            }
                        });
                        // Only an exact remaining count of 0 disables the card and the buy button
                        // and shows the nomoney background; any other value re-enables them.
                        if (size == 0) {
                            rl_buy.setBackgroundResource(R.mipmap.nomoney_icon);
                            rl_buy.setEnabled(false);
                            rl_spike.setEnabled(false);
                        } else {
                            rl_buy.setBackgroundResource(R.mipmap.money_icon);
                            rl_buy.setEnabled(true);
                            rl_spike.setEnabled(true);
                        }
                        myProgress.setVisibility(View.VISIBLE);
                        rl_snapup.setVisibility(View.GONE);
                        sales.setVisibility(View.VISIBLE);
                        // getBili is passed unchanged as the progress value.
                        myProgress.setProgress(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getBili());
                    } else {
                        // The progress bar is hidden for every code other than "1"; the "2" branch
                        // shows it again.
                        myProgress.setVisibility(View.GONE);
                        if ("0".equals(m_code)) {
                            String tiXing = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getTiXing();
                            // When tiXing is "1" only the text changes, and rl_buy keeps whatever
                            // enabled state it had before, for example disabled by an earlier
                            // notice reply.
                            if ("1".equals(tiXing)) {
                                status.setText("已开启");
                            } else {
                                status.setText("提醒");
                                rl_buy.setEnabled(true);
                            }
                            rl_buy.setBackgroundResource(R.mipmap.money_icon);
                            rl_snapup.setVisibility(View.VISIBLE);
                            sales.setVisibility(View.GONE);
                            // Expects time to contain a space: the part before it goes to data2
                            // and the part after it to rt1, so "A B" gives data2 "A" and rt1 "B".
                            String[] strs = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getTime().split(" ");
                            data2.setText(strs[0]);
                            rt1.setText(strs[1]);
                            // In this state tapping the button sends a reminder request instead of
                            // opening details.
                            rl_buy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remind();
                                }
                            });
                        } else if ("2".equals(m_code)) {
                            status.setText("已结束");
                            sales.setVisibility(View.GONE);
                            myProgress.setVisibility(View.VISIBLE);
                            rl_snapup.setVisibility(View.GONE);
                            rl_buy.setBackgroundResource(R.mipmap.nomoney_icon);
                            rl_buy.setEnabled(false);
                            // Same sold formula as above, computed inline because size is not
                            // assigned in this branch.
                            int i = (int) (psize - Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getS_num()));
                            sales.setText("已抢" + i + "件");
                            myProgress.setProgress(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getBili());
                        }
                    }
                } else if ("notice".equals(flag)) {
                    // The status depends on an exact match of msg with a fixed server message;
                    // only on that match is rl_buy disabled.
                    if ("请勿重复预约".equals(baseJsonBean.getMsg())) {
                        status.setText("已开启");
                        rl_buy.setEnabled(false);
                    } else {
                        status.setText("提醒");
                    }
                } else if ("isLogin".equals(flag)) {
                    // Set only here, for a code 1 reply to the login-state request sent after a
                    // login sheet closes.
                    isLogin = true;
                }
                break;
            case 0:
                // With code 0 the flash-sale card is still drawn from the response's data. Unlike
                // the code 1 branch, the listener of the card and the buy button here opens details
                // without checking for a token.
                if ("miao_product".equals(flag)) {
                    //每时段第一个商品秒杀列表
                    Type type = new TypeToken<BaseJsonBean<SpikeBean.SpikeInfo>>() {
                    }.getType();
                    baseJsonBean = GsonUtils.fromJson(response, type);
                    double psize = Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_num());
                    miaoId = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_id();
                    String photo = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPhoto_x();
                    if (isAdded()) Glide.with(this).load(photo).into(iv_spike);
                    comm_introduce.setText(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_content());
                    comm_name.setText(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_name());
                    original.setText("原价： " + ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_price_hui());
                    money.setText("¥" + ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getPro_price());
                    String m_code = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getM_code();
                    if ("1".equals(m_code)) {
                        size = Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getS_num());
                        int i = (int) (psize - size);
                        sales.setText("已抢" + i + "件");
                        status.setText("抢购");
                        rl_buy.setBackgroundResource(R.mipmap.money_icon);
                        rl_buy.setEnabled(true);
                        View.OnClickListener open = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                                intent.putExtra("m_code", true);
                                intent.putExtra("goodsId", miaoId);
                                startActivity(intent);
                            }
                        };
                        rl_spike.setOnClickListener(open);
                        rl_buy.setOnClickListener(open);
                        if (size == 0) {
                            rl_buy.setBackgroundResource(R.mipmap.nomoney_icon);
                            rl_buy.setEnabled(false);
                            rl_spike.setEnabled(false);
                        } else {
                            rl_buy.setBackgroundResource(R.mipmap.money_icon);
                            rl_buy.setEnabled(true);
                            rl_spike.setEnabled(true);
                        }
                        myProgress.setVisibility(View.VISIBLE);
                        rl_snapup.setVisibility(View.GONE);
                        myProgress.setProgress(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getBili());
                    } else {
                        myProgress.setVisibility(View.GONE);
                        if ("0".equals(m_code)) {
                            String tiXing = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getTiXing();
                            if ("1".equals(tiXing)) {
                                status.setText("已开启");
                            } else {
                                status.setText("提醒");
                                rl_buy.setEnabled(true);
                            }
                            rl_buy.setBackgroundResource(R.mipmap.money_icon);
                            rl_snapup.setVisibility(View.VISIBLE);
                            sales.setVisibility(View.GONE);
                            String[] strs = ((SpikeBean.SpikeInfo) baseJsonBean.getData()).getTime().split(" ");
                            data2.setText(strs[0]);
                            rt1.setText(strs[1]);
                            rl_buy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remind();
                                }
                            });
                        } else if ("1".equals(m_code)) {
                            status.setText("抢购");
                        } else if ("2".equals(m_code)) {
                            status.setText("已结束");
                            myProgress.setVisibility(View.VISIBLE);
                            rl_snapup.setVisibility(View.GONE);
                            rl_buy.setBackgroundResource(R.mipmap.nomoney_icon);
                            rl_buy.setEnabled(false);
                            int i = (int) (psize - Double.parseDouble(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getS_num()));
                            sales.setText("已抢" + i + "件");
                            myProgress.setProgress(((SpikeBean.SpikeInfo) baseJsonBean.getData()).getBili());
                        }
                    }
                } else {
                    // For every other flag a code 0 reply only shows the server's msg; the lists
                    // and banner stay unchanged.
                    ToastUtils.showShort(baseJsonBean.getMsg());
                }
                break;
            case 301:
                // Applies to whichever request returned 301, so a polling reply with this code
                // also opens the phone-binding screen.
                ToastUtils.showShort(baseJsonBean.getMsg());
                startActivity(new Intent(getActivity(), BindphoneActivity.class));
                break;
            default:
                // Other codes update the UI only for notice, in the same way as the code 1 branch.
                if ("notice".equals(flag)) {
                    if ("请勿重复预约".equals(baseJsonBean.getMsg())) {
                        status.setText("已开启");
                        rl_buy.setEnabled(false);
                    } else {
                        status.setText("提醒");
                    }
                }
                break;
        }
    }

    @Override
    public void onFailed() {
        // On failure only the refresh animation ends; every list and view keeps its previous
        // content.
        if (refreshLayout.isShown()) {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * 刷新加载
     */
    private void refresh() {
        // Load-more is turned off, so only pull-down refresh is active.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Calls onResume directly to re-send the four data requests; the first reply to
                // arrive ends the refresh.
                onResume();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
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
     * 加入购物车
     *
     * @param commodityInfoBean
     */
    public void shopcart(CommodityInfoBean commodityInfoBean) {
        // Builds a minimal GoodsDetailBean from the list row for the cart dialog; Integer.valueOf
        // throws NumberFormatException if the row's id is not an integer string.
        bottomSheetDialog = new CartBottomDialog(getActivity(), commodityInfoBean.getId());
        GoodsDetailBean goodsDetailBean = new GoodsDetailBean();
        goodsDetailBean.setId(Integer.valueOf(commodityInfoBean.getId()));
        goodsDetailBean.setPro_name(commodityInfoBean.getPro_name());
        // The dialog receives pro_price_hui, not pro_price, as its price.
        goodsDetailBean.setPro_price(commodityInfoBean.getPro_price_hui());
        // The double-brace initialiser creates a one-element photo list holding the row's main
        // image.
        goodsDetailBean.setPhoto_str(new ArrayList<String>() {{
            add(commodityInfoBean.getPhoto_x());
        }});
        bottomSheetDialog.setGoodsDetailBean(goodsDetailBean);
        bottomSheetDialog.show();
    }

    /**
     * 购买
     *
     * @param commodityInfoBean
     */
    public void buy(CommodityInfoBean commodityInfoBean) {
        // Same dialog setup as shopcart, but with a SpecClickListener that turns the chosen
        // options into an order.
        bottomSheetDialog = new CartBottomDialog(getActivity(), commodityInfoBean.getId());
        GoodsDetailBean goodsDetailBean = new GoodsDetailBean();
        goodsDetailBean.setId(Integer.valueOf(commodityInfoBean.getId()));
        goodsDetailBean.setPro_name(commodityInfoBean.getPro_name());
        goodsDetailBean.setPro_price(commodityInfoBean.getPro_price_hui());
        goodsDetailBean.setPhoto_str(new ArrayList<String>() {{
            add(commodityInfoBean.getPhoto_x());
        }});
        bottomSheetDialog.setGoodsDetailBean(goodsDetailBean);
        bottomSheetDialog.setClickListener(new SpecClickListener() {
            @Override
            public void onClick(GoodsDetailBean goodsDetailBean) {
                Intent intent = new Intent(getActivity(), ConfirmorderActivity.class);
                // type 1 is passed along with the quantity, the id converted to a String, and the
                // spec map to ConfirmorderActivity.
                intent.putExtra("type", 1);
                intent.putExtra("number", goodsDetailBean.getPro_num());
                intent.putExtra("goodsId", String.valueOf(goodsDetailBean.getId()));
                intent.putExtra("specs", goodsDetailBean.getSpecMap());
                startActivity(intent);
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * 轮播图片监听（必写）
     *
     * @param position
     */
    @Override
    public void OnBannerClick(int position) {
        // A banner tap only logs the zero-based page position; nothing is opened.
        Log.i("tag", "你点了第" + position + "张轮播图");
    }

    @Override
    public void onClick(View v) {

    }
}
