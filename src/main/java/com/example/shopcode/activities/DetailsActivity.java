/*
 * Shows one product's detail page. It reads a product id from the launch intent or a deep-link
 * URI, sends tagged requests through RequestUtilByOk, and fills the banner, prices, photos and
 * collect state when onSuccess receives the matching tag. Each request method and its branch in
 * onSuccess must use the same tag string. A non-empty source query parameter (webWord) switches to
 * the shared-link layout: a second price row, a customer-service button, no cart or share button,
 * and a discount dialog after loading. Cart and buy actions open CartBottomDialog and wait until
 * the detail response has set goods; confirming a purchase continues to ConfirmorderActivity.
 */
package com.example.shopcode.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.adapter.Akinadapter;
import com.example.shopcode.adapter.FriendbuyRecycleViewAdapter;
import com.example.shopcode.beans.AkinBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.CommodityInfoBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.OrderInfoBean;
import com.example.shopcode.event.OneClickLoginEvent;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.utils.WeChatShare;
import com.example.shopcode.views.CartBottomDialog;
import com.example.shopcode.views.DiscountsDialog;
import com.example.shopcode.views.LoginBottomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseActivity;
import com.ruffian.library.widget.RTextView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the request callback, so every response from the request field comes back to
 * onSuccess with the tag given to request.get, and every failure comes back to the empty onFailed.
 */
public class DetailsActivity extends BaseActivity implements RequestUtilByOk.RequestCallback {

    //返回键
    RelativeLayout conleftarrow;
    /**
     * Root view used as the anchor when the login popup is shown from the buy button.
     */
    View background;
    //banner图
    Banner banner;
    //更多弹层
    LinearLayout more;
    //价格布局
    RelativeLayout linprice;
    //价格布局2 默认为隐藏
    RelativeLayout linprice1;
    //标题
    TextView introduction;
    //金额
    TextView money;
    //金额2
    TextView money1;
    //原价
    TextView p_price;
    //相似商品列表
    RecyclerView akinrecycle;
    //销量
    TextView sale;
    //销量2
    TextView sale1;
    /**
     * These four text views, and tv6 to tv8 below, only get the custom font in initView and no
     * content from this class.
     */
    TextView t_tv1;
    TextView tv6;
    TextView tv7;
    TextView tv8;
    //产地
    TextView pro_origin;
    //规格
    TextView pro_format;
    //包装
    TextView pro_wrap;
    //价格
    TextView pro_price;
    //大图
    ImageView commessage;
    //小图
    ImageView image1;
    /**
     * Small-image slots filled in order from miao_shu_photo entries 1 to 5; entry 0 goes to
     * commessage.
     */
    ImageView image2;
    ImageView image3;
    ImageView image4;
    ImageView image5;
    //收藏图标
    ImageView iv_collect;
    //分享图标
    ImageView iv_share;
    //头像
    ImageView iv_head;
    //控制收藏布局
    LinearLayout lin_collect;
    //控制布局
    LinearLayout ll_message;
    //控制分享布局
    LinearLayout lin_share;
    //控制客服布局
    LinearLayout lin_customer;
    //购买 加入 购物车按钮布局
    LinearLayout lin_buy;
    //收藏字
    TextView t_collect;
    //分享字
    TextView t_share;
    //加入购物按钮
    Button btn_shopcare;
    //立即按钮
    Button btn_buy;
    //下方控制布局
    RelativeLayout ll_bottom;
    //网络请求
    RequestUtilByOk request = new RequestUtilByOk(this);
    //推荐商品
    RecyclerView recyclerView;
    //秒杀购买
    RTextView miao_buy;

    /**
     * Backs the two-column recommendation grid and shares the data list with this class.
     */
    FriendbuyRecycleViewAdapter friendAdapter;

    /**
     * Shows list in the horizontal similar-goods row; tapping an item reopens this activity for
     * that item's id.
     */
    Akinadapter adapter;
    //商品id
    String goodsId;

    /**
     * From the m_code extra. When true, the detail response switches to the flash-sale button, and
     * the flag is also passed to the cart dialog and the order screen.
     */
    boolean mCode;


    /**
     * The same list object the friend adapter holds, so it must be cleared and refilled, not
     * reassigned.
     */
    private List<CommodityInfoBean> data = new ArrayList<>();

    /**
     * Null until a detail response with code 1 arrives; buy and shopcart return early while it is
     * null.
     */
    GoodsDetailBean goods;

    /**
     * Filled on each detail response; its image is set later by a background thread, so a share
     * tapped earlier can go out without an image.
     */
    WeChatShare.ShareBean shareBean = new WeChatShare.ShareBean();

    //是否收藏
    boolean isCollect = false;

    //用来接收source查询参数
    String webWord = "";

    /**
     * Replaced with a new dialog on every cart or buy action.
     */
    private CartBottomDialog bottomSheetDialog;

    private View bottomView;

    /**
     * Set to true when the mydata request made after the login popup closes returns code 1.
     */
    private boolean isLogin = false;

    //相似商品数据
    private List<AkinBean> list = new ArrayList<>();

    @Override
    protected void initView() {
        // Binds views, wires adapters and listeners, sends the recommendation request, and then
        // chooses the normal or shared-link layout from the deep-link URI.
        super.initView();
        // Needed for anyName to receive OrderInfoBean events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        background = findViewById(R.id.background);
        iv_detailimage = findViewById(R.id.iv_detailimage);
        banner = findViewById(R.id.banner);
        commessage = findViewById(R.id.commessage);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        iv_collect = findViewById(R.id.iv_collect);
        iv_share = findViewById(R.id.iv_share);
        iv_head = findViewById(R.id.iv_head);
        pro_origin=findViewById(R.id.pro_origin);
        pro_format=findViewById(R.id.pro_format);
        pro_wrap=findViewById(R.id.pro_wrap);
        pro_price = findViewById(R.id.pro_price);
        p_price = findViewById(R.id.p_price);
        money = findViewById(R.id.money);
        money1 = findViewById(R.id.money1);
        introduction = findViewById(R.id.introduction);
        t_collect = findViewById(R.id.t_collect);
        t_share = findViewById(R.id.t_share);
        more = findViewById(R.id.more);
        btn_shopcare = findViewById(R.id.btn_shopcare);
        btn_buy = findViewById(R.id.btn_buy);
        miao_buy = findViewById(R.id.miao_buy);
        lin_collect = findViewById(R.id.lin_collect);
        lin_share = findViewById(R.id.lin_share);
        lin_buy = findViewById(R.id.lin_buy);
        conleftarrow = findViewById(R.id.conleftarrow);
        akinrecycle = findViewById(R.id.akinrecycle);
        sale = findViewById(R.id.sale);
        linprice = findViewById(R.id.linprice);
        linprice1 = findViewById(R.id.linprice1);
        // The second price row starts hidden and is shown only in shared-link mode further down.
        linprice1.setVisibility(View.GONE);
        sale1 = findViewById(R.id.sale1);
        t_tv1 = findViewById(R.id.t_tv1);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_message = findViewById(R.id.ll_message);
        t_tv1.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        money1.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        p_price.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        tv6.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        sale1.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        tv7.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        tv8.setTypeface(ResourcesCompat.getFont(this, R.font.ziti));
        recyclerView = findViewById(R.id.recyclerView);
        lin_customer = findViewById(R.id.lin_customer);
        goodsId = getIntent().getStringExtra("goods_id");
        mCode = getIntent().getBooleanExtra("m_code", false);
        // Banner images are passed to MyLoader, which loads each path through Glide.
        banner.setImageLoader(new MyLoader());
        //设置延迟的时间
        banner.setDelayTime(3000);
        //创建适配器链接
        adapter = new Akinadapter(list);
        // Starts a new detail screen with the "goodsId" extra, which initData reads when the
        // intent has no URI.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(DetailsActivity.this, DetailsActivity.class);
                intent.putExtra("goodsId", list.get(position).getId());
                startActivity(intent);
            }
        });
        akinrecycle.setAdapter(adapter);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        akinrecycle.setLayoutManager(linearLayoutManager);
        friendAdapter = new FriendbuyRecycleViewAdapter(data);
        recyclerView.setAdapter(friendAdapter);
        // Turning off nested scrolling lets the grid scroll together with the outer page, not on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns of uneven height, laid out top to bottom.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL));
        //调用商品详情点击事件
        getOnclick();
        //设置收藏点击
        setclicks();
        //调用推荐商品
        recommend();
        //初始化recyclerview
        recyclerListeners();

        // For a deep link such as ...?source=app&id=5, webWord becomes "app". Without the
        // parameter it stays empty and the normal layout is used.
        if (getIntent().getData() != null) {
            getIntent().getData();
            webWord = getIntent().getData().getQueryParameter("source");
        }

        // Shared-link mode hides the cart button and share entry, swaps to the second price row
        // and shows customer service; the else branch sets the reverse.
        if (!TextUtils.isEmpty(webWord)) {
            btn_shopcare.setVisibility(View.GONE);
            linprice.setVisibility(View.GONE);
            linprice1.setVisibility(View.VISIBLE);
            lin_customer.setVisibility(View.VISIBLE);
            lin_share.setVisibility(View.GONE);
        } else {
            btn_shopcare.setVisibility(View.VISIBLE);
            linprice.setVisibility(View.VISIBLE);
            linprice1.setVisibility(View.GONE);
            lin_customer.setVisibility(View.GONE);
            lin_share.setVisibility(View.VISIBLE);
        }

        // Requests are still sent when offline; only the bottom bar and message area are hidden
        // and a toast is shown.
        if (!checkNetworkAvailable(this)) {
            ll_bottom.setVisibility(View.GONE);
            ll_message.setVisibility(View.GONE);
            Toast.makeText(this,"请检查网络是否连接！",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread whenever an OrderInfoBean is posted and leaves the page through
     * onBackPressed, which can also bring up MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void anyName(OrderInfoBean b1) {
        onBackPressed();
    }

    /**
     * The collect icon does not change on tap; it flips only when the collection response returns
     * code 1.
     */
    private void setclicks() {
        //收藏
        findViewById(R.id.lin_collect).setOnClickListener(view ->
                getCollection(goodsId)
        );
    }

    /**
     * A URI with a path means a deep link. The saved token is copied into RequestUtilByOk.token
     * and the id is taken from the URI's id parameter. Otherwise the id comes from the "goodsId"
     * extra.
     */
    @Override
    protected void initData() {

        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            getIntent().getData().toString();
            RequestUtilByOk.token = SPUtils.getInstance("user_table").getString("token");
            goodsId = getIntent().getData().getQueryParameter("id");
            getDetailData(goodsId);
        } else {
            goodsId = getIntent().getStringExtra("goodsId");
            getDetailData(goodsId);
        }
    }

    //进行网络判断
    public boolean checkNetworkAvailable(Activity activity) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conManager == null){return bisConnFlag;}
        NetworkInfo[] tempNetworkInfo = conManager.getAllNetworkInfo();
        if (tempNetworkInfo != null && tempNetworkInfo.length > 0) {
            for (int i = 0; i < tempNetworkInfo.length; i++) {
                if (tempNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    bisConnFlag = true;
                    break;
                }
            }
        }
        return bisConnFlag;
    }

    /**
     * In shared-link mode, pro_id is replaced with the URI's id parameter and share=share is
     * added. getData() is non-null here because webWord is only ever set from that URI.
     */
    private void getDetailData(String goodsId) {
        //商品详情
        HashMap<String, String> params = new HashMap<>();
        params.put("pro_id", goodsId);
        params.put("token", ConfigValue.token);
        if (!TextUtils.isEmpty(webWord)) {
            String id = getIntent().getData().getQueryParameter("id");
            params.put("share", "share");
            params.put("pro_id", id);
        }
        // The "detail" tag selects the main branch of onSuccess.
        request.get("https://api.shop.example/index.php//IndexY/oneShow", params, "detail");
    }

    /**
     * Sends the same pro_id and share override as getDetailData. The reply does not say whether
     * the item is now collected; onSuccess just flips the local flag.
     */
    private void getCollection(String goodsId) {
        //收藏
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        params.put("pro_id", goodsId);
        if (!TextUtils.isEmpty(webWord)) {
            String id = getIntent().getData().getQueryParameter("id");
            params.put("share", "share");
            params.put("pro_id", id);
        }
        request.get("https://api.shop.example/index.php//index/collection", params, "collection");
    }

    private void getShare(String goodsId) {
        //分享
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        params.put("pro_id", goodsId);
        // A code-1 reply lands in the empty shareshow branch of onSuccess.
        request.get("https://api.shop.example/index.php//product/shareShow", params, "shareshow");
    }

    /**
     * Sends no parameters; the reply refills the recommendation grid under tag re_commend.
     */
    public void recommend() {
        //推荐商品
        HashMap<String, String> params = new HashMap<>();
        request.get("https://api.shop.example/index.php//IndexY/recommend", params, "re_commend");
    }

    /**
     * Called after the login popup closes; a code-1 reply sets the isLogin field.
     */
    private void isLogin() {
        HashMap<String, String> params = new HashMap<>();
        request.get("https://api.shop.example/index.php//user/mydata", params, "isLogin");
    }

    ImageView iv_detailimage;

    /**
     * Wires the back, more, cart, share, customer-service, buy and flash-buy buttons.
     */
    private void getOnclick() {
        //返回键
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //更多
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the more page with no extras, so it gets no product id.
                Intent intent = new Intent(DetailsActivity.this, DetailsmoreActivity.class);
                startActivity(intent);
            }
        });
        //加入购物车
        btn_shopcare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopcart();
            }
        });
        //分享
        lin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever shareBean holds at tap time, which is empty before the detail
                // response.
                WeChatShare weChatShare = new WeChatShare();
                weChatShare.share(DetailsActivity.this, shareBean);
            }
        });

        //客服
        lin_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer-service page in whatever app handles ACTION_VIEW for this web
                // address.
                Uri uri = Uri.parse("https://work.weixin.qq.com/kfid/YOUR_KF_ID?enc_scene=YOUR_ENC_SCENE");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //立即购买
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved token, the login popup is shown instead of buying. Closing it only
                // sends the mydata request, so the user must tap buy again.
                if (TextUtils.isEmpty(SPUtils.getInstance("user_table").getString("token", ""))) {
                    LoginBottomDialog loginBottomDialog = new LoginBottomDialog(DetailsActivity.this);
                    loginBottomDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            isLogin();
                        }
                    });
                    loginBottomDialog.showAtLocation(background, Gravity.NO_GRAVITY, 0, 0);
                    return;
                }
                buy();
            }
        });
        //秒购买
        miao_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike btn_buy, this skips the token check and goes straight to buy.
                buy();
            }
        });
    }

    /**
     * Child clicks fire only for the ids registered first: rl_comm opens that item's detail page
     * and iv_shop opens the cart dialog for it.
     */
    private void recyclerListeners() {
        //数据适配
        friendAdapter.addChildClickViewIds(R.id.rl_comm, R.id.iv_shop);
        friendAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.rl_comm) {
                    //跳转详情
                    Intent intent = new Intent(DetailsActivity.this, DetailsActivity.class);
                    intent.putExtra("goodsId", data.get(position).getId());
                    startActivity(intent);
                } else if (view.getId() == R.id.iv_shop) {
                    shopcart1(data.get(position));
                }
            }
        });
    }

    //切换收藏状态
    private void collectState() {
        // Flips the local flag and redraws the icon and label to match.
        isCollect = !isCollect;
        if (isCollect) {
            iv_collect.setImageResource(R.mipmap.collect_icon);
            t_collect.setText("已收藏");
        } else {
            iv_collect.setImageResource(R.mipmap.uncollect_icon);
            t_collect.setText("收藏");
        }
    }

    @Override
    public void onSuccess(String response, String tag) {

        // Each response is parsed once as BaseJsonBean only to check that code equals 1. Any other
        // code, and every failure, leaves the screen unchanged. The tag argument is the one passed
        // to request.get.
        if (GsonUtils.fromJson(response, BaseJsonBean.class).getCode().equals(1)) {
            Gson gson = new Gson();
            if ("detail".equals(tag)) {
                // Parsed a second time with the full generic type, because the first parse only
                // checks the code.
                BaseJsonBean<GoodsDetailBean> from = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<GoodsDetailBean>>() {
                }.getType());
                goods = from.getData();
                //大图
                banner.setImages(goods.getPhoto_str());
                banner.start();
                //产品
                introduction.setText(goods.getPro_name());
                //标准价
                String pro_price = goods.getPro_price();
                String pro_price_hui = goods.getPro_price_hui();
                //标准价
                money.setText("¥"+pro_price);
                money1.setText("¥"+pro_price_hui);
                //原价
                p_price.setText("原价 ¥"+pro_price);
                //销量
                sale.setText(goods.getPro_sold()+"");
                sale1.setText(goods.getPro_sold()+"");
                btn_buy.setText(String.format("立即购买"));
                //产地
                this.pro_origin.setText(goods.getPro_origin());
                //包装
                this.pro_wrap.setText(goods.getPro_wrap());
                //价格
                this.pro_price.setText("¥"+pro_price);
                //大图下边的小图
                List<String> miao_shu_photo = goods.getMiao_shu_photo();
                // The first photo goes to the large view and the rest fill image1 to image5 in
                // order; slots without a photo are hidden. With 3 photos, commessage, image1 and
                // image2 load and image3 to image5 are GONE. Entries beyond the sixth are ignored,
                // and hidden views are not made visible again here.
                if(miao_shu_photo.size()>=6){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    Glide.with(this).load(miao_shu_photo.get(1)).into(image1);
                    Glide.with(this).load(miao_shu_photo.get(2)).into(image2);
                    Glide.with(this).load(miao_shu_photo.get(3)).into(image3);
                    Glide.with(this).load(miao_shu_photo.get(4)).into(image4);
                    Glide.with(this).load(miao_shu_photo.get(5)).into(image5);
                }else if (miao_shu_photo.size()==5){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    Glide.with(this).load(miao_shu_photo.get(1)).into(image1);
                    Glide.with(this).load(miao_shu_photo.get(2)).into(image2);
                    Glide.with(this).load(miao_shu_photo.get(3)).into(image3);
                    Glide.with(this).load(miao_shu_photo.get(4)).into(image4);
                    image5.setVisibility(View.GONE);
                }else if (miao_shu_photo.size()==4){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    Glide.with(this).load(miao_shu_photo.get(1)).into(image1);
                    Glide.with(this).load(miao_shu_photo.get(2)).into(image2);
                    Glide.with(this).load(miao_shu_photo.get(3)).into(image3);
                    image4.setVisibility(View.GONE);
                    image5.setVisibility(View.GONE);
                }else if (miao_shu_photo.size()==3){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    Glide.with(this).load(miao_shu_photo.get(1)).into(image1);
                    Glide.with(this).load(miao_shu_photo.get(2)).into(image2);
                    image3.setVisibility(View.GONE);
                    image4.setVisibility(View.GONE);
                    image5.setVisibility(View.GONE);
                }else if (miao_shu_photo.size()==2){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    Glide.with(this).load(miao_shu_photo.get(1)).into(image1);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                    image4.setVisibility(View.GONE);
                    image5.setVisibility(View.GONE);
                }else if (miao_shu_photo.size()==1){
                    Glide.with(this).load(miao_shu_photo.get(0)).into(commessage);
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                    image4.setVisibility(View.GONE);
                    image5.setVisibility(View.GONE);
                }else if (miao_shu_photo.size()==0){
                    commessage.setVisibility(View.GONE);
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                    image4.setVisibility(View.GONE);
                    image5.setVisibility(View.GONE);
                }

                // coll equal to "1" means collected; any other value, null included, shows the
                // uncollected icon.
                if (!TextUtils.isEmpty(goodsId)) {
                    isCollect = "1".equals(goods.getColl());
                    if (isCollect) {
                        iv_collect.setImageResource(R.mipmap.collect_icon);
                        t_collect.setText("已收藏");
                    } else {
                        iv_collect.setImageResource(R.mipmap.uncollect_icon);
                        t_collect.setText("收藏");
                    }
                }

                // The share link carries the current goodsId as its id parameter.
                shareBean.setUrl("https://m.shop.example/#/pages/jumpdetail/indextwo?id=" + goodsId);
                shareBean.setTitle(goods.getPro_name());
                shareBean.setDescribe("");

                // 分享图片在子线程中加载，加载完成后再设置
                Bitmap[] bitmap = new Bitmap[1];
                FutureTarget<Bitmap> futureTarget =
                        Glide.with(this).asBitmap().load(goods.getPhoto_str().isEmpty() ? null : goods.getPhoto_str().get(0)).submit();
                // FutureTarget.get blocks until the image is decoded, so it runs on a new thread
                // rather than the main thread. On failure the stack trace is printed and the share
                // image stays unset.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmap[0] = futureTarget.get();
                            shareBean.setImgURL(bitmap[0]);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Flash-sale mode hides collect, share and the normal buy row and shows only
                // miao_buy. A miao_code of "101" disables it and marks it as already bought.
                if (mCode) {
                    lin_collect.setVisibility(View.GONE);
                    lin_share.setVisibility(View.GONE);
                    lin_buy.setVisibility(View.GONE);
                    miao_buy.setVisibility(View.VISIBLE);
                    if ("101".equals(from.getData().getMiao_code())) {
                        miao_buy.setEnabled(false);
                        miao_buy.setText("已抢过");
                        miao_buy.setBackgroundResource(R.drawable.mybg1);
                    }
                } else {
                    lin_collect.setVisibility(View.VISIBLE);
                    // Share stays hidden in shared-link mode even when mCode is false.
                    if (!TextUtils.isEmpty(webWord)) {
                        lin_share.setVisibility(View.GONE);
                    } else {
                        lin_share.setVisibility(View.VISIBLE);
                    }
                    lin_buy.setVisibility(View.VISIBLE);
                    miao_buy.setVisibility(View.GONE);
                }

                // Shown on every detail response in shared-link mode; its callback does nothing.
                if (!TextUtils.isEmpty(webWord)) {
                    DiscountsDialog discountsDialog = new DiscountsDialog(this);
                    discountsDialog.setCallback(() -> {

                    });
                    discountsDialog.setGoodsDetailBean(goods);
                    discountsDialog.show();
                }
            } else if ("shareshow".equals(tag)) {

            } else if ("collection".equals(tag)) {
                collectState();
            } else if ("re_commend".equals(tag)) {
                // The reply's data is a list of CommodityInfoBean items for the two-column grid.
                BaseJsonBean<List<CommodityInfoBean>> from = GsonUtils.fromJson(response, new TypeToken<BaseJsonBean<List<CommodityInfoBean>>>() {
                }.getType());
                List<CommodityInfoBean> data1 = from.getData();
                // The adapter was built on this same list, so the list is refilled in place rather
                // than reassigned.
                this.data.clear();
                this.data.addAll(data1);
                friendAdapter.notifyDataSetChanged();
            } else if ("isLogin".equals(tag)) {
                // The mydata request only succeeding is taken as being logged in.
                isLogin = true;
            } else {
                // Any tag not matched above resets the collect icon to the uncollected image but
                // leaves the label text unchanged.
                isCollect = false;
                iv_collect.setImageResource(R.mipmap.uncollect_icon);
            }
        }
    }

    //banner图片加载器
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path is one element of the list given to banner.setImages, here a photo_str entry.
            Glide.with(context).load(path).into(imageView);
        }
        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView = new ImageView(context);
            // Center-crop fills the banner frame and trims the edges of images with a different
            // aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

    }

    //进入购物车
    public void shopcart() {
        // Ignored until the detail response has set goods.
        if (goods == null) return;
        bottomSheetDialog = new CartBottomDialog(this, goodsId);
        bottomSheetDialog.setGoodsDetailBean(goods);
        bottomSheetDialog.show();
    }

    //进入购物车
    public void shopcart1(CommodityInfoBean shops) {
        // Builds a partial GoodsDetailBean from the grid item: id, name, discounted price and a
        // single photo. Integer.valueOf throws NumberFormatException if the item's id is not
        // numeric.
        bottomSheetDialog = new CartBottomDialog(this, shops.getId());
        GoodsDetailBean goodsDetailBean = new GoodsDetailBean();
        goodsDetailBean.setId(Integer.valueOf(shops.getId()));
        goodsDetailBean.setPro_name(shops.getPro_name());
        goodsDetailBean.setPro_price_hui(shops.getPro_price_hui());
        // Double-brace initialization creates an anonymous ArrayList subclass holding just
        // photo_x.
        goodsDetailBean.setPhoto_str(new ArrayList<String>() {{add(shops.getPhoto_x());}});
        bottomSheetDialog.setGoodsDetailBean(goodsDetailBean);
        bottomSheetDialog.show();
    }

    //立即购买方法
    public void buy() {
        // Does nothing until the detail response has arrived, since goods is set only there. A
        // shared-link launch hands the dialog the id with a trailing comma; other launches pass
        // the bare id.
        if (goods == null) return;
        goods.setFromWeb(!TextUtils.isEmpty(webWord));
        if (goods.isFromWeb()) {
            bottomSheetDialog = new CartBottomDialog(this, goodsId + ",");
        } else {
            bottomSheetDialog = new CartBottomDialog(this, goodsId);
        }
        // Tells the dialog whether this is a flash-sale purchase, using the same mCode flag that
        // picked the layout.
        bottomSheetDialog.setMiaosha(mCode);
        bottomSheetDialog.setGoodsDetailBean(goods);
        // Runs when the user confirms in the dialog and passes the quantity the dialog put in bean
        // to the order screen.
        bottomSheetDialog.setClickListener(new SpecClickListener() {
            @Override
            public void onClick(GoodsDetailBean bean) {
                Intent intent = new Intent(DetailsActivity.this, ConfirmorderActivity.class);
                intent.putExtra("type", 1);
                if (mCode) {
                    intent.putExtra("m_code", true);
                }
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("number", bean.getPro_num());
                // A product with no spec map sends specs "0" and empty_spec true; otherwise the
                // map itself is sent under specs.
                if (goods.getSpecMap() == null || goods.getSpecMap().size() == 0) {
                    intent.putExtra("specs", "0");
                    intent.putExtra("empty_spec", true);
                } else {
                    intent.putExtra("specs", goods.getSpecMap());
                }
                // Shared-link buys also pass fromOut and the u_id query parameter from the
                // launching URI.
                boolean b = !TextUtils.isEmpty(webWord);
                if (b) {
                    intent.putExtra("fromOut", b);
                    intent.putExtra("uId", getIntent().getData().getQueryParameter("u_id"));
                }
                startActivity(intent);
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onBackPressed() {
        // Finishes first. If anything is subscribed to OneClickLoginEvent it stops there;
        // otherwise it starts MainActivity in a new task, so leaving this page can reopen the home
        // screen.
        finish();
        if(EventBus.getDefault().hasSubscriberForEvent(OneClickLoginEvent.class)) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected int getResLayout() {
        // Layout that every findViewById in initView looks up.
        return R.layout.activity_details;
    }
}
