/*
 * Runs the order-confirmation screen for either one product bought directly or a set of cart
 * entries: it shows a server preview, lets the user pick addresses and a payment method, submits
 * the order and starts payment. onCreate reads the launch extras into fields and sends one preview
 * request, and every server reply comes back through onSuccess, which dispatches on the request
 * tag to fill the views and rebuild addorderInfoBeans, the list later posted as the order's
 * products. Pressing pay posts that list; the reply's order ids go either to the Alipay SDK, whose
 * result returns through MyHandler on the main thread, or to a WeChat payment request. hasAddress,
 * refreshed by an address request on each onResume, gates submission, and an EventBus event
 * re-runs the preview.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.R;
import com.example.shopcode.adapter.ConfirmorderAdapter;
import com.example.shopcode.beans.AddorderInfoBean;
import com.example.shopcode.beans.AddressBean;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.ConfirmorderInfoBean;
import com.example.shopcode.beans.ConfirmorderInfoBeanCopy;
import com.example.shopcode.beans.ConfirmorderInfoCopy;
import com.example.shopcode.beans.OrderInfoBean;
import com.example.shopcode.beans.OrderindexBean;
import com.example.shopcode.beans.OrderindexBeanCopy;
import com.example.shopcode.beans.PayBean;
import com.example.shopcode.beans.PayResult;
import com.example.shopcode.beans.RequestOrderBean;
import com.example.shopcode.beans.SpecCheckedBean;
import com.example.shopcode.beans.WXPayParamsBean;
import com.example.shopcode.event.AddAddressInfoSuccessEvent;
import com.example.shopcode.interfaces.PayType;
import com.example.shopcode.utils.CastClassUtil;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.utils.WXPayUtil;
import com.example.shopcode.wxapi.WXPayEntryActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives every network reply through RequestUtilByOk.RequestCallback; the string tag passed with
 * each request is the only thing onSuccess uses to tell replies apart, so a new request needs its
 * own tag and a matching branch there.
 */
@SuppressWarnings("all")
public class ConfirmorderActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {

    /**
     * Cart lines for the recycler in cart mode (type 0). The shop_index reply clears and refills
     * this same instance, which was handed to the adapter in onCreate, before calling
     * notifyDataSetChanged, and countAll sums over it.
     */
    List<ConfirmorderInfoBean> data = new ArrayList<ConfirmorderInfoBean>();
    List<OrderInfoBean.OrderInfo> datas = new ArrayList<>();
    RecyclerView conrecycler;
    RelativeLayout conleftarrow, rl_address;
    RelativeLayout rl_choose, rl_other_address;//其他地址选择布局
    RelativeLayout rl_check;//查看地址
    ConfirmorderAdapter adapter;
    TextView commodityname, format, total, tv_piece, money, tvCount;
    TextView totalprice, totalmoney, tv_paymoney;
    TextView tv_other_name, tv_other_tel, tv_other_address, tv_other_count;
    RTextView tv_other_name1, tv_name1;//名字
    LinearLayout lin_other;
    ImageFilterView commodityicon, other_commodityicon;
    TextView tv_name, tv_tel, tv_address, tv_address1;
    RTextView rt1;
    RelativeLayout rl_commessage, other_address, rl_hui;
    Button btn_gopay;
    /**
     * Shared HTTP helper with this activity as its callback; all requests below go through it and
     * all replies arrive in onSuccess or onFailed.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * Chosen specs, title to value, from the launch intent in single-product mode; an empty map
     * when empty_spec is set, and not assigned at all in cart mode, so it stays null there.
     */
    HashMap<String, String> specs;
    /**
     * Order lines posted as product_arr by addOrder and miaoAddOrder. Each preview reply clears
     * and rebuilds it from the server's data, so it matches the last preview received and is empty
     * before the first one.
     */
    List<AddorderInfoBean> addorderInfoBeans = new ArrayList<>();
    RadioGroup rg_pay;
    RadioButton rb_wechatpay, rb_alipaypay;
    String orderid, is_default;
    TextView hui, other_money, other_format;
    /**
     * Payment method for the next submission; only the radio group listener changes it, so it
     * stays WX_PAY until a check change fires.
     */
    PayType payType = PayType.WX_PAY;
    /**
     * Comma-separated cart ids from the cart_ids extra in cart mode, kept so updateInfo can resend
     * the preview.
     */
    String cartIds = "";
    /**
     * This holds the main address's id from the preview reply or the picker. A later preview
     * reply that carries an address replaces it with the server's id.
     */
    String addressId = "";
    /** The "other address" pick, sent after the main id when set. */
    String otherAddressId;
    /**
     * Sharer's id, read only when fromOut is set, sent as pid with the preview and with addOrder.
     */
    String uId = "";
    /**
     * Quantity for single-product mode from the number extra, default 1, sent as pro_num in the
     * preview requests.
     */
    int num = 1;
    /**
     * True unless cart mode received several comma-separated cart ids; it decides whether a failed
     * Alipay payment opens the order detail or the order list, and it is stored on
     * WXPayEntryActivity for WeChat payments.
     */
    boolean singleGoods = true;
    /**
     * Set when single-product mode arrives from a shared link: it shows the discount row, hides
     * the second-address area, adds share and pid to the preview, and spreads price_cha over the
     * quantity when pricing.
     */
    boolean fromOut = false;
    MyHandler mHandler = new MyHandler();

    /**
     * 1 is a direct single-product purchase and 0 is checkout from the cart; with any other value
     * onCreate and updateInfo send no preview request, and addOrder sends shopping as an empty
     * string.
     */
    int type;
    /**
     * Product id for single-product mode, kept so updateInfo can repeat the preview.
     */
    String goodsId;
    /**
     * From the m_code extra; in single-product mode it switches preview and submission to the
     * miaoOrder and miaoAddOrder endpoints.
     */
    boolean mCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //注册订阅者
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_confirmorder);
        rl_commessage = findViewById(R.id.rl_commessage);

        //地址
        rl_address = findViewById(R.id.rl_address);
        tv_name = findViewById(R.id.tv_name);//名字
        tv_name1 = findViewById(R.id.tv_name1);//名字
        tv_tel = findViewById(R.id.tv_tel);
        tv_address = findViewById(R.id.tv_address);
        tv_address1 = findViewById(R.id.tv_address1);
        rt1 = findViewById(R.id.rt1);

        tv_other_name = findViewById(R.id.tv_other_name);
        tv_other_tel = findViewById(R.id.tv_other_tel);
        tv_other_address = findViewById(R.id.tv_other_address);
        other_address = findViewById(R.id.other_address);

        commodityname = findViewById(R.id.commodityname);
        commodityicon = findViewById(R.id.commodityicon);
        money = findViewById(R.id.money);
        format = findViewById(R.id.format);
        tvCount = findViewById(R.id.tv_count);
        tv_other_count = findViewById(R.id.tv_other_count);
        totalprice = findViewById(R.id.totalprice);
        totalmoney = findViewById(R.id.totalmoney);
        tv_paymoney = findViewById(R.id.tv_paymoney);//实付款
        rl_hui = findViewById(R.id.rl_hui);
        hui = findViewById(R.id.hui);
        //支付方式
        rg_pay = findViewById(R.id.rg_pay);
        // The listener only maps the checked button to payType; it does not run for the initial
        // state, so payType keeps its default until the user changes the selection.
        rg_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_wechatpay:
                        payType = PayType.WX_PAY;
                        break;
                    case R.id.rb_alipaypay:
                        payType = PayType.ALI_PAY;
                        break;
                }
            }
        });
        rb_wechatpay = findViewById(R.id.rb_wechatpay);
        rb_alipaypay = findViewById(R.id.rb_alipaypay);
        conrecycler = findViewById(R.id.conrecycler);
        total = findViewById(R.id.total);
        tv_piece = findViewById(R.id.tv_piece);
        btn_gopay = findViewById(R.id.btn_gopay);

        rl_choose = findViewById(R.id.rl_choose);
        rl_other_address = findViewById(R.id.rl_other_address);
        // Start with the picker row for the second address visible and its filled summary hidden;
        // a request-code-1 result in onActivityResult swaps them.
        rl_choose.setVisibility(View.VISIBLE);
        rl_other_address.setVisibility(View.GONE);
        tv_name1.setVisibility(View.GONE);

        rl_check = findViewById(R.id.rl_check);

        tv_other_name1 = findViewById(R.id.tv_other_name1);
        other_commodityicon = findViewById(R.id.other_commodityicon);
        other_commodityname = findViewById(R.id.other_commodityname);
        other_money = findViewById(R.id.other_money);
        tv_other_count = findViewById(R.id.tv_other_count);
        other_format = findViewById(R.id.other_format);
        lin_other = findViewById(R.id.lin_other);

        // The second product block stays hidden until a second address has been picked.
        lin_other.setVisibility(View.GONE);

        // Read before the mode branch below because it chooses which preview endpoint is called.
        mCode = getIntent().getBooleanExtra("m_code", false);

        // The adapter is attached while data is still empty; the shop_index reply fills the list
        // later.
        adapter = new ConfirmorderAdapter(data);
        conrecycler.setAdapter(adapter);
        //关闭嵌套滑动
        conrecycler.setNestedScrollingEnabled(false);
        //初始化布局管理器
        conrecycler.setLayoutManager(new LinearLayoutManager(this));
        //点击
        conleftarrow = findViewById(R.id.conleftarrow);
        // conleftarrow is looked up on the previous line because orderClick attaches a listener to
        // it, as it does to the other views found above.
        orderClick();
        type = getIntent().getIntExtra("type", 0);
        // This intent value is overwritten by the first id in a submission reply before any
        // payment screen reads it.
        orderid = getIntent().getStringExtra("order_id");
        // 判断是购物车或是直接购买的商品
        if (type == 1) {
            singleGoods = true;
            goodsId = getIntent().getStringExtra("goodsId");
            num = getIntent().getIntExtra("number", 1);
            // With empty_spec the map is replaced by an empty one, so the preview sends specs as 0
            // and onSuccess takes the branch that shows no spec text.
            if (getIntent().getBooleanExtra("empty_spec", false)) {
                specs = new HashMap<String, String>();
            } else {
                // When this extra is absent the cast yields null.
                specs = (HashMap<String, String>) getIntent().getSerializableExtra("specs");
            }
            fromOut = getIntent().getBooleanExtra("fromOut", false);
            // Shared-link purchases show the discount row and never offer a second address.
            if (fromOut) {
                uId = getIntent().getStringExtra("uId");
                rl_hui.setVisibility(View.VISIBLE);
                other_address.setVisibility(View.GONE);
            } else {
                rl_hui.setVisibility(View.GONE);
            }
            // The preview reply arrives under miao_order or order_index respectively.
            if (mCode) {
                miaoOrder(goodsId);
            } else {
                orderIndex(goodsId);
            }
            // Single-product mode uses the fixed product block instead of the recycler.
            conrecycler.setVisibility(View.GONE);
            rl_commessage.setVisibility(View.VISIBLE);
            if (fromOut) {
                other_address.setVisibility(View.GONE);
            } else {
                other_address.setVisibility(View.VISIBLE);
            }
        } else if (type == 0) {
            cartIds = getIntent().getStringExtra("cart_ids");
            // A comma means several cart ids: "12,15" sets singleGoods false and "12" sets it
            // true, whatever the quantities.
            if (cartIds.indexOf(",") != -1) {
                singleGoods = false;
            } else {
                singleGoods = true;
            }
            // Cart mode shows only the recycler and never the second-address area.
            orderShopIndexs(cartIds);
            conrecycler.setVisibility(View.VISIBLE);
            rl_commessage.setVisibility(View.GONE);
            other_address.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 默认地址接收
        if (requestCode == 0 && resultCode == RESULT_OK) {
            rl_check.setVisibility(View.GONE);
            rl_address.setVisibility(View.VISIBLE);
            String name = data.getStringExtra("name");
            String tel = data.getStringExtra("tel");
            String sheng = data.getStringExtra("sheng");
            String address = data.getStringExtra("address");
            String doorplate = data.getStringExtra("doorplate");
            // This id is what addOrder and miaoAddOrder send as the main address; a later preview
            // reply that carries an address replaces it.
            addressId = data.getStringExtra("addressId");
            String isDefault = data.getStringExtra("default");
            tv_name.setText(name);
            tv_name1.setText(name + "的商品");
            tv_tel.setText(tel);
            tv_address.setText(sheng);
            tv_address1.setText(address + doorplate);
            // The badge reads 默认 only when the picker reports default as "1".
            if ("1".equals(isDefault)) {
                rt1.setText("默认");
            } else {
                rt1.setText("地址");
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {// 点击item 接收
            // Swap the picker row for the filled second-address summary and show the second
            // product block with both recipients' names.
            rl_choose.setVisibility(View.GONE);
            rl_other_address.setVisibility(View.VISIBLE);
            lin_other.setVisibility(View.VISIBLE);
            tv_name1.setVisibility(View.VISIBLE);
            tv_other_name1.setVisibility(View.VISIBLE);

            String name = data.getStringExtra("name");
            String tel = data.getStringExtra("tel");
            String sheng = data.getStringExtra("sheng");
            String address = data.getStringExtra("address");
            String doorplate = data.getStringExtra("doorplate");
            String pickedAddressId = data.getStringExtra("addressId");
            tv_other_name.setText(name);
            tv_other_name1.setText(name + "的商品");
            tv_other_tel.setText(tel);
            tv_other_address.setText(sheng + address + doorplate);
            // The displayed totals become twice the summed price times quantity of the current
            // order lines: one line at 12.50 with quantity 2 gives a sum of 25.00 and shows ¥
            // 50.00. Unlike countAll, the text has no 元 suffix.
            double sum = 0;
            for (AddorderInfoBean ad : addorderInfoBeans) {
                sum += Double.valueOf(ad.getPrice()) * ad.getBuy_num();
            }
            List<String> aa = new ArrayList<>();
            aa.add(addressId);
            aa.add(pickedAddressId);
            // Stored for addOrder, which then sends both ids joined by a comma, e.g. main id 7 and
            // this id 9 give 7,9.
            otherAddressId = pickedAddressId;

            String doubled = String.format("%.2f", sum * 2);
            tv_paymoney.setText("¥ " + doubled);
            totalprice.setText("¥ " + doubled);
            totalmoney.setText("¥ " + doubled);
        }
    }

    /**
     * 确认订单item 监听
     */
    private void orderClick() {
        //地址选择监听 默认地址
        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 routes the picked address to the main-address views in
                // onActivityResult.
                Intent intent = new Intent(ConfirmorderActivity.this, MyaddressActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        //地址选择监听 其他地址
        rl_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 routes the picked address to the second-address views.
                Intent intent = new Intent(ConfirmorderActivity.this, MyaddressActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // rl_check is the placeholder shown when the preview reported no address; it opens the
        // same picker with code 0.
        rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmorderActivity.this, MyaddressActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // Tapping the filled second-address summary lets the user pick again with code 1,
        // replacing otherAddressId.
        rl_other_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmorderActivity.this, MyaddressActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        //返回
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving drops the preview; no order exists until a submit reply arrives.
                finish();
            }
        });
        //提交订单，去付款
        btn_gopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasAddress comes from the address_list reply, not from the preview, so the
                // button stays blocked until that reply has arrived reporting an address; mCode
                // picks which submit endpoint is used.
                if (hasAddress) {
                    if (mCode) {
                        miaoAddOrder();
                    } else {
                        addOrder();
                    }
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.add_address));
                }
            }
        });
    }

    /**
     * 从购物车获取数据
     */
    private void getCartData() {
        // Sends the token as a GET parameter; the reply is routed under cart_show, whose branch in
        // onSuccess has no body.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//shopping/shoppingShow", params, "cart_show");
    }

    /**
     * 统计金额
     */
    private double countAll() {
        double sum = 0;
        int total_count = 0;
        for (ConfirmorderInfoBean bean : data) {
            sum += Double.valueOf(bean.getPrice()) * bean.getBuy_num();
            total_count += bean.getBuy_num();
        }
        String amountText = String.format("%.2f元", sum);
        tv_paymoney.setText("¥ " + amountText);
        totalmoney.setText("¥ " + amountText);
        totalprice.setText("¥ " + amountText);
        total.setText("共" + total_count + "件宝贝");
        tv_piece.setText("共" + total_count + "件");
        return sum;
    }

    /** The chosen specs as the JSON list of title/content pairs that the order requests send. */
    private String specsJson() {
        // Builds one SpecCheckedBean per map entry, key as title and value as content, in HashMap
        // iteration order, which need not match the order the user chose.
        List<SpecCheckedBean> specValues = new ArrayList<>();
        for (Map.Entry<String, String> entry : specs.entrySet()) {
            SpecCheckedBean models = new SpecCheckedBean();
            models.setTitle(entry.getKey());
            models.setContent(entry.getValue());
            specValues.add(models);
        }
        return GsonUtils.toJson(specValues);
    }

    /**
     * Previews a single-product order; the reply is handled under order_index. specs goes as 0
     * when empty and as the specsJson text otherwise; share and pid are added only for shared
     * links.
     */
    private void orderIndex(String proId) {
        String sp = specsJson();
        Map<String, String> params = new HashMap<>();
        params.put("pro_id", proId);
        if (fromOut) {
            params.put("share", "share");
            params.put("pid", uId);
        }
        if (specs == null || specs.size() == 0) {
            params.put("specs", "0");
        } else {
            params.put("specs", sp);
        }
        params.put("pro_num", String.valueOf(num));
        request.post("https://api.shop.example/index.php//order/orderindex", params, "order_index");
    }

    /**
     * Previews a cart checkout for the comma-separated cart ids; the reply is handled under
     * shop_index. specs goes as 0 when the map is null or empty, which it is in cart mode.
     */
    private void orderShopIndexs(String shopIds) {
        List<String> specValues = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        String arr = GsonUtils.toJson(specValues);
        params.put("shop_id", shopIds);
        if (specs == null || specs.size() == 0) {
            params.put("specs", "0");
        } else {
            params.put("specs", arr);
        }
        request.post("https://api.shop.example/index.php//order/orderShopIndex", params, "shop_index");
    }

    /**
     * Same parameters as orderIndex without the share fields, sent to the miaoOrder endpoint; the
     * reply is handled under miao_order.
     */
    private void miaoOrder(String proId) {
        String sp = specsJson();
        Map<String, String> params = new HashMap<>();
        params.put("pro_id", proId);
        if (specs == null || specs.size() == 0) {
            params.put("specs", "0");
        } else {
            params.put("specs", sp);
        }
        params.put("pro_num", String.valueOf(num));
        request.post("https://api.shop.example/index.php//IndexY/miaoOrder", params, "miao_order");
    }

    /**
     * Submits with only addressId; neither the second address nor pid is sent here. The reply,
     * under miaoadd_order, goes through the same payment choice as add_order.
     */
    private void miaoAddOrder() {
        Map<String, String> params = new HashMap<>();
        String arr = specsJson();
        params.put("address_id", addressId);
        // Nulls and empty lists in the JSON become 0, so a line whose specs are null is sent with
        // specs 0; the replacement runs over the whole text.
        String productJson = GsonUtils.toJson(addorderInfoBeans).replace("null", "0").replace("[]", "0");
        params.put("product_arr", productJson);
        if (specs == null || specs.size() == 0) {
            params.put("specs", "0");
        } else {
            params.put("specs", arr);
        }
        request.post("https://api.shop.example/index.php//indexY/miaoAddOrder", params, "miaoadd_order");
    }

    /**
     * 提交订单
     */
    private void addOrder() {
        // Submits the order lines built by the last preview; the reply is handled under add_order.
        Map<String, String> params = new HashMap<>();
        // The server's shopping flag is the inverse of type: cart checkout (0) sends "1", a direct
        // purchase (1) sends "0".
        params.put("shopping", type == 0 ? "1" : (type == 1 ? "0" : ""));
        if (fromOut) {
            params.put("pid", uId);
        }
        // With a second address picked, both ids go comma-joined, main first; otherwise only the
        // main id.
        params.put("address_id", otherAddressId == null ? addressId : String.format("%s,%s", addressId, otherAddressId));
        String productJson = GsonUtils.toJson(addorderInfoBeans).replace("null", "0").replace("[]", "0");
        params.put("product_arr", productJson);
        request.post("https://api.shop.example/index.php//order/addorder", params, "add_order");
    }

    /**
     * 支付
     */
    private void wechatPay(String order) {
        // Posts the JSON id list under the tag wechat_pay, whose reply opens InquirestatuActivity
        // with the returned data; the submit replies call wxPay instead.
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        request.post("https://api.shop.example/index.php//pay/weChatAppPay", params, "wechat_pay");
    }

    /**
     * Requests an Alipay order string for the JSON id list; the reply, under alipay_pay, hands it
     * to the SDK. The order parameter is the same JSON text that was passed in.
     */
    private void alipayPay(String order) {
        List<String> orderIds = GsonUtils.fromJson(order, new TypeToken<List<String>>() {
        }.getType());
        RequestOrderBean orderBean = new RequestOrderBean();
        orderBean.setOrder(orderIds);
        String orderId_json = GsonUtils.toJson(orderBean);
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        request.post("https://api.shop.example/index.php//Pay/aliAppPay", params, "alipay_pay");
    }

    /**
     * Queries payment status by trade number under the tag pay_stauts.
     */
    private void payStauts(String tradeNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("TradeNum", tradeNum);
        request.get("https://api.shop.example/index.php//pay/payStauts", params, "pay_stauts");
    }

    @Override
    public void onSuccess(String json, String tag) {
        BaseBean bean = GsonUtils.fromJson(json, BaseBean.class);
        if (bean.getCode() != 1) {
            if (!"address_list".equals(tag)) {
                ToastUtils.showShort(bean.getMsg());
            }

        } else {
            // Single-product preview: refresh the second-address area, fill the product views and
            // totals, and rebuild the one order line.
            if ("order_index".equals(tag)) {
                // With mCode set the order_index tag is not requested by this screen, but the area
                // is kept hidden if it arrives.
                if (mCode) {
                    other_address.setVisibility(View.GONE);
                } else {

                    if (fromOut) {//分享链接
                        other_address.setVisibility(View.GONE);
                    } else {
                        other_address.setVisibility(View.VISIBLE);
                    }
                }

                // With empty_spec the reply is parsed as OrderindexBeanCopy and no spec text is
                // shown; the line is built with null specs, which product_arr turns into 0.
                if (getIntent().getBooleanExtra("empty_spec", false)) {
                    OrderindexBeanCopy orderindexBeanCopy = GsonUtils.fromJson(json, OrderindexBeanCopy.class);
                    OrderindexBeanCopy.Orderindex orderindex = orderindexBeanCopy.getData();

                    // An address field that Gson parsed as a List is treated as no address;
                    // otherwise it is a LinkedTreeMap that CastClassUtil turns into an AddressBean
                    // whose id replaces addressId.
                    if (orderindex.getAddress() instanceof List) {
                        Log.i("prince", "没有地址");
                        isHasAddress(false);
                    } else {
                        isHasAddress(true);
                        AddressBean ab = CastClassUtil.getAddress((LinkedTreeMap) orderindex.getAddress());
                        addressId = ab.getId();
                        tv_address.setText(ab.getSheng());
                        tv_address1.setText(ab.getAddress() + ab.getDoorplate());
                        tv_name.setText(ab.getName());
                        tv_tel.setText(ab.getTel());
                        if ("1".equals(ab.getIs_default())) {
                            rt1.setText("默认");
                        } else {
                            rt1.setText("地址");
                        }
                    }


                    String photoX = orderindex.getPhoto_x();
                    Glide.with(this).load(photoX).into(commodityicon);
                    Glide.with(this).load(photoX).into(other_commodityicon);
                    commodityname.setText(orderindex.getPro_name());
                    other_commodityname.setText(orderindex.getPro_name());
                    format.setText("");
                    other_format.setText("");
                    money.setText("¥ " + orderindex.getPro_price());
                    other_money.setText("¥ " + orderindex.getPro_price());
                    // The price_cha discount is spread per unit before multiplying, since division
                    // binds first: price 30, price_cha 6 and buy_num 3 give 30 - 2 = 28 per unit
                    // and 84.00 in total.
                    if (fromOut) {
                        double final_price = Double.parseDouble(orderindex.getPro_price()) - Double.parseDouble(orderindex.getPrice_cha()) / Double.parseDouble(orderindex.getBuy_num());
                        double real_price = final_price * Integer.parseInt(orderindex.getBuy_num());
                        totalprice.setText("¥ " + String.format("%.2f", real_price));
                        totalmoney.setText("¥ " + String.format("%.2f", real_price));
                        tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    } else {
                        double real_price = Double.parseDouble(orderindex.getPro_price()) * Integer.parseInt(orderindex.getBuy_num());
                        totalprice.setText("¥ " + String.format("%.2f", real_price));
                        totalmoney.setText("¥ " + String.format("%.2f", real_price));
                        tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    }
                    tvCount.setText("x" + orderindex.getBuy_num());
                    tv_other_count.setText("x" + orderindex.getBuy_num());
                    hui.setText("-" + orderindex.getPrice_cha() + "元");

                    // The order line is rebuilt from the reply, so product_arr carries the
                    // server's id, quantity and price rather than the intent extras.
                    AddorderInfoBean addorderInfoBean = new AddorderInfoBean();
                    addorderInfoBean.setProduct_id(orderindex.getId());
                    addorderInfoBean.setBuy_num(Integer.parseInt(orderindex.getBuy_num()));
                    if (fromOut) {
                        // Same per-unit discount as the shown total, stored via String.valueOf, so
                        // 28 becomes "28.0".
                        double final_price = Double.parseDouble(orderindex.getPro_price()) - Double.parseDouble(orderindex.getPrice_cha()) / Double.parseDouble(orderindex.getBuy_num());
                        addorderInfoBean.setPrice(String.valueOf(final_price));
                    } else {
                        addorderInfoBean.setPrice(orderindex.getPro_price());
                    }

                    addorderInfoBean.setSpecs(null);
                    addorderInfoBeans.clear();
                    addorderInfoBeans.add(addorderInfoBean);
                } else {
                    // Spec branch: the reply is parsed as OrderindexBean, whose specs are a typed
                    // list that is shown and sent with the line.
                    OrderindexBean orderindexBean = GsonUtils.fromJson(json, OrderindexBean.class);
                    OrderindexBean.Orderindex orderindex = orderindexBean.getData();

                    if (orderindex.getAddress() instanceof List) {
                        Log.d("prince", "没有地址");
                        isHasAddress(false);
                    } else {
                        isHasAddress(true);
                    }

                    String photoX = orderindex.getPhoto_x();
                    Glide.with(this).load(photoX).into(commodityicon);
                    Glide.with(this).load(photoX).into(other_commodityicon);
                    StringBuffer specStr = new StringBuffer();
                    List<SpecCheckedBean> specList = orderindex.getSpecs();
                    // Joins spec contents with commas and drops the trailing one: contents 红 and
                    // XL give 红,XL.
                    for (SpecCheckedBean bean1 : specList) {
                        String spec = bean1.getContent();
                        specStr.append(spec);
                        specStr.append(",");
                    }
                    String substring = specStr.substring(0, specStr.length() - 1);

                    commodityname.setText(orderindex.getPro_name());
                    other_commodityname.setText(orderindex.getPro_name());
                    format.setText(substring);
                    other_format.setText(substring);
                    money.setText("¥ " + orderindex.getPro_price());
                    other_money.setText("¥ " + orderindex.getPro_price());
                    if (fromOut) {
                        double final_price = Double.parseDouble(orderindex.getPro_price()) - Double.parseDouble(orderindex.getPrice_cha()) / Double.parseDouble(orderindex.getBuy_num());
                        double real_price = final_price * Integer.parseInt(orderindex.getBuy_num());
                        totalprice.setText("¥ " + String.format("%.2f", real_price));
                        totalmoney.setText("¥ " + String.format("%.2f", real_price));
                        tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    } else {
                        double real_price = Double.parseDouble(orderindex.getPro_price()) * Integer.parseInt(orderindex.getBuy_num());
                        totalprice.setText("¥ " + String.format("%.2f", real_price));
                        totalmoney.setText("¥ " + String.format("%.2f", real_price));
                        tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    }

                    tvCount.setText("x" + orderindex.getBuy_num());
                    tv_other_count.setText("x" + orderindex.getBuy_num());

                    // The address is checked again here; only this second check fills the address
                    // views and replaces addressId.
                    if (orderindex.getAddress() instanceof List) {
                        isHasAddress(false);
                    } else {
                        isHasAddress(true);
                        //解析地址
                        AddressBean addressBean = CastClassUtil.getAddress((LinkedTreeMap) orderindex.getAddress());
                        addressId = addressBean.getId();
                        tv_address.setText(addressBean.getSheng());
                        tv_address1.setText(addressBean.getAddress() + addressBean.getDoorplate());
                        tv_name.setText(addressBean.getName());
                        tv_tel.setText(addressBean.getTel());
                        if ("1".equals(addressBean.getIs_default())) {
                            rt1.setText("默认");
                        } else {
                            rt1.setText("地址");
                        }
                    }
                    hui.setText("-" + orderindex.getPrice_cha() + "元");

                    AddorderInfoBean addorderInfoBean = new AddorderInfoBean();
                    addorderInfoBean.setProduct_id(orderindex.getId());
                    addorderInfoBean.setBuy_num(Integer.parseInt(orderindex.getBuy_num()));
                    if (fromOut) {
                        double final_price = Double.parseDouble(orderindex.getPro_price()) - Double.parseDouble(orderindex.getPrice_cha()) / Double.parseDouble(orderindex.getBuy_num());
                        addorderInfoBean.setPrice(String.valueOf(final_price));
                    } else {
                        addorderInfoBean.setPrice(orderindex.getPro_price());
                    }
                    // Unlike the empty_spec branch, the server's spec list stays on the line and
                    // is sent in product_arr.
                    List<SpecCheckedBean> specs = orderindex.getSpecs();
                    addorderInfoBean.setSpecs(specs);
                    addorderInfoBeans.clear();
                    addorderInfoBeans.add(addorderInfoBean);
                }
            } else if ("shop_index".equals(tag)) {
                // Parsed through ConfirmorderInfoCopy because a product's specs field is not
                // always a list; such lines get an empty spec list, which product_arr sends as 0.
                BaseJsonBean<ConfirmorderInfoCopy> baseJsonBean = GsonUtils.fromJson(json, new TypeToken<BaseJsonBean<ConfirmorderInfoCopy>>() {
                }.getType());
                ConfirmorderInfoCopy confirmorderInfo = baseJsonBean.getData();
                List<ConfirmorderInfoBeanCopy> productlist = confirmorderInfo.getProduct();
                data.clear();
                for (ConfirmorderInfoBeanCopy product : productlist) {
                    ConfirmorderInfoBean cc = new ConfirmorderInfoBean();
                    cc.setBuy_num(product.getBuy_num());
                    cc.setPhoto_x(product.getPhoto_x());
                    cc.setPrice(product.getPrice());
                    cc.setPro_name(product.getPro_name());
                    cc.setProduct_id(product.getProduct_id());
                    if (product.getSpecs() instanceof List) {
                        cc.setSpecs((List<SpecCheckedBean>) product.getSpecs());
                    } else {
                        cc.setSpecs(new ArrayList<SpecCheckedBean>());
                    }
                    data.add(cc);
                }
                // Redraw first, then total and copy the order lines from data, so the posted
                // prices and quantities are the ones that were summed.
                adapter.notifyDataSetChanged();
                double price = countAll();
                addorderInfoBeans.clear();
                for (ConfirmorderInfoBean info : data) {
                    AddorderInfoBean ad = new AddorderInfoBean();
                    ad.setProduct_id(info.getProduct_id());
                    ad.setBuy_num(info.getBuy_num());
                    ad.setPrice(info.getPrice());
                    ad.setSpecs(info.getSpecs());
                    addorderInfoBeans.add(ad);
                }
                // Same address rule as the single-product previews; cart mode also copies the name
                // into tv_name1.
                if (confirmorderInfo.getAddress() instanceof List) {
                    isHasAddress(false);
                } else {
                    isHasAddress(true);
                    //解析地址
                    AddressBean addressBean = CastClassUtil.getAddress((LinkedTreeMap) confirmorderInfo.getAddress());
                    addressId = addressBean.getId();//获取addressId
                    tv_address.setText(addressBean.getSheng());
                    tv_address1.setText(addressBean.getAddress() + addressBean.getDoorplate());
                    tv_name.setText(addressBean.getName());
                    tv_name1.setText(addressBean.getName());
                    tv_tel.setText(addressBean.getTel());
                    if ("1".equals(addressBean.getIs_default())) {
                        rt1.setText("默认");
                    } else {
                        rt1.setText("地址");
                    }
                }
            } else if ("add_order".equals(tag)) {
                // data is the array of created order ids; the first becomes orderid for the result
                // screens, and the whole array, re-serialized as JSON, is what the payment request
                // sends.
                BaseJsonBean<String[]> baseJsonBean = GsonUtils.fromJson(json, new TypeToken<BaseJsonBean<String[]>>() {
                }.getType());
                String[] orderInfos = baseJsonBean.getData();
                String orderIdsJson = GsonUtils.toJson(baseJsonBean.getData());
                orderid = orderInfos[0];
                // 选支付方式
                switch (payType) {
                    case ALI_PAY:
                        alipayPay(orderIdsJson);
                        break;
                    case WX_PAY:
                        // wxPay's reply arrives under test_pay; the order id and mode are stored
                        // in WXPayEntryActivity's static fields before that reply is handled.
                        wxPay(orderIdsJson);
                        WXPayEntryActivity.orderid = orderid;
                        WXPayEntryActivity.singleGoods = singleGoods;
                        break;
                }
            } else if ("miaoadd_order".equals(tag)) {
                // Same handling as add_order, for orders submitted through miaoAddOrder.
                BaseJsonBean<String[]> baseJsonBean = GsonUtils.fromJson(json, new TypeToken<BaseJsonBean<String[]>>() {
                }.getType());
                String[] orderInfos = baseJsonBean.getData();
                String orderIdsJson = GsonUtils.toJson(baseJsonBean.getData());
                orderid = orderInfos[0];
                // 选支付方式
                switch (payType) {
                    case ALI_PAY:
                        alipayPay(orderIdsJson);
                        break;
                    case WX_PAY:
                        wxPay(orderIdsJson);
                        WXPayEntryActivity.orderid = orderid;
                        WXPayEntryActivity.singleGoods = singleGoods;
                        break;
                }
            } else if ("miao_order".equals(tag)) {
                // Both branches hide the second-address area and price without the shared-link
                // discount.
                if (getIntent().getBooleanExtra("empty_spec", false)) {
                    other_address.setVisibility(View.GONE);
                    OrderindexBean orderindexBean = GsonUtils.fromJson(json, OrderindexBean.class);
                    OrderindexBean.Orderindex orderindex = orderindexBean.getData();

                    if (orderindex.getAddress() instanceof List) {
                        isHasAddress(false);
                    } else {
                        isHasAddress(true);
                        AddressBean ab = CastClassUtil.getAddress((LinkedTreeMap) orderindex.getAddress());
                        addressId = ab.getId();
                        tv_address.setText(ab.getSheng());
                        tv_address1.setText(ab.getAddress() + ab.getDoorplate());
                        tv_name.setText(ab.getName());
                        tv_tel.setText(ab.getTel());
                        if ("1".equals(ab.getIs_default())) {
                            rt1.setText("默认");
                        } else {
                            rt1.setText("地址");
                        }
                    }

                    String photoX = orderindex.getPhoto_x();
                    Glide.with(this).load(photoX).into(commodityicon);
                    Glide.with(this).load(photoX).into(other_commodityicon);
                    commodityname.setText(orderindex.getPro_name());
                    other_commodityname.setText(orderindex.getPro_name());
                    format.setText("");
                    other_format.setText("");
                    money.setText("¥ " + orderindex.getPro_price());
                    other_money.setText("¥ " + orderindex.getPro_price());
                    // These two show the unit price and are overwritten a few lines later by the
                    // quantity total.
                    totalprice.setText("¥ " + orderindex.getPro_price());
                    totalmoney.setText("¥ " + orderindex.getPro_price());
                    double real_price = Double.parseDouble(orderindex.getPro_price()) * Integer.parseInt(orderindex.getBuy_num());
                    totalprice.setText("¥ " + String.format("%.2f", real_price));
                    totalmoney.setText("¥ " + String.format("%.2f", real_price));
                    tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    tvCount.setText("x" + orderindex.getBuy_num());
                    tv_other_count.setText("x" + orderindex.getBuy_num());

                    AddorderInfoBean addorderInfoBean = new AddorderInfoBean();
                    addorderInfoBean.setProduct_id(orderindex.getId());
                    addorderInfoBean.setBuy_num(Integer.parseInt(orderindex.getBuy_num()));
                    addorderInfoBean.setPrice(orderindex.getPro_price());
                    // The empty_spec line carries null specs, which product_arr sends as 0.
                    addorderInfoBean.setSpecs(null);
                    addorderInfoBeans.clear();
                    addorderInfoBeans.add(addorderInfoBean);
                } else {
                    other_address.setVisibility(View.GONE);
                    OrderindexBean orderindexBean = GsonUtils.fromJson(json, OrderindexBean.class);
                    OrderindexBean.Orderindex orderindex = orderindexBean.getData();

                    if (orderindex.getAddress() instanceof List) {
                        isHasAddress(false);
                    } else {
                        isHasAddress(true);
                        AddressBean ab = CastClassUtil.getAddress((LinkedTreeMap) orderindex.getAddress());
                        addressId = ab.getId();
                        tv_address.setText(ab.getSheng());
                        tv_address1.setText(ab.getAddress() + ab.getDoorplate());
                        tv_name.setText(ab.getName());
                        tv_tel.setText(ab.getTel());
                        if ("1".equals(ab.getIs_default())) {
                            rt1.setText("默认");
                        } else {
                            rt1.setText("地址");
                        }
                    }

                    String photoX = orderindex.getPhoto_x();
                    Glide.with(this).load(photoX).into(commodityicon);
                    Glide.with(this).load(photoX).into(other_commodityicon);
                    StringBuffer specStr = new StringBuffer();
                    List<SpecCheckedBean> specList = orderindex.getSpecs();
                    for (SpecCheckedBean bean1 : specList) {
                        String spec = bean1.getContent();
                        specStr.append(spec);
                        specStr.append(",");
                    }
                    String substring = specStr.substring(0, specStr.length() - 1);

                    commodityname.setText(orderindex.getPro_name());
                    other_commodityname.setText(orderindex.getPro_name());
                    format.setText(substring);
                    other_format.setText("");
                    money.setText("¥ " + orderindex.getPro_price());
                    other_money.setText("¥ " + orderindex.getPro_price());
                    totalprice.setText("¥ " + orderindex.getPro_price());
                    totalmoney.setText("¥ " + orderindex.getPro_price());
                    double real_price = Double.parseDouble(orderindex.getPro_price()) * Integer.parseInt(orderindex.getBuy_num());
                    totalprice.setText("¥ " + String.format("%.2f", real_price));
                    totalmoney.setText("¥ " + String.format("%.2f", real_price));
                    tv_paymoney.setText("¥ " + String.format("%.2f", real_price));
                    tvCount.setText("x" + orderindex.getBuy_num());
                    tv_other_count.setText("x" + orderindex.getBuy_num());

                    AddorderInfoBean addorderInfoBean = new AddorderInfoBean();
                    addorderInfoBean.setProduct_id(orderindex.getId());
                    addorderInfoBean.setBuy_num(Integer.parseInt(orderindex.getBuy_num()));
                    addorderInfoBean.setPrice(orderindex.getPro_price());
                    addorderInfoBean.setSpecs(specList);
                    addorderInfoBeans.clear();
                    addorderInfoBeans.add(addorderInfoBean);
                }
            } else if ("alipay_pay".equals(tag)) {
                // PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs on a
                // new thread; the result map is posted to mHandler, which handles it on the main
                // thread.
                PayBean payBean = GsonUtils.fromJson(json, PayBean.class);
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(ConfirmorderActivity.this);
                        Map<String, String> result = alipay.payV2(payBean.getData(), true);
                        Message msg = new Message();
                        // MyHandler does not check what and treats every message as an Alipay
                        // result.
                        msg.what = -1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 子线程中发起支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if ("wechat_pay".equals(tag)) {
                // Opens InquirestatuActivity with the returned pay data and closes this screen.
                PayBean payBean = GsonUtils.fromJson(json, PayBean.class);
                //微信支付
                Intent intent = new Intent(this, InquirestatuActivity.class);
                intent.putExtra("pay", payBean.getData());
                startActivity(intent);
                finish();
            } else if ("cart_show".equals(tag)) {

            } else if ("address_list".equals(tag)) {
                // hasAddress is false only when the message is exactly 您还没有收货地址; any other
                // successful reply counts as having an address.
                BaseBean baseBean = GsonUtils.fromJson(json, BaseBean.class);
                if (baseBean != null && baseBean.getMsg().equals("您还没有收货地址")) {
                    hasAddress = false;
                } else {
                    hasAddress = true;
                }
            } else if ("test_pay".equals(tag)) {
                // The WeChat parameters are handed to WXPayUtil.goPay and this screen closes, so
                // the payment outcome is not handled in this activity.
                BaseJsonBean<WXPayParamsBean> baseJsonBean = GsonUtils.fromJson(json, new TypeToken<BaseJsonBean<WXPayParamsBean>>() {
                }.getType());
                WXPayParamsBean paramsBean = baseJsonBean.getData();
                //转到微信支付页面
                WXPayUtil.goPay(paramsBean);
                finish();
            }
        }
    }

    /**
     * Shows either the filled address row or the add-address placeholder; it does not touch
     * hasAddress, which only the address_list reply sets.
     */
    private void isHasAddress(boolean isExist) {
        if (isExist) {
            rl_check.setVisibility(View.GONE);
            rl_address.setVisibility(View.VISIBLE);
        } else {
            rl_check.setVisibility(View.VISIBLE);
            rl_address.setVisibility(View.GONE);
        }
    }

    /**
     * Starts false, so the pay button is blocked until the first address_list reply arrives.
     */
    boolean hasAddress = false;

    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to the
     * main Looper and handleMessage runs there, where starting activities and finishing are
     * allowed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Intent intent = new Intent(ConfirmorderActivity.this, PayActivity.class);
                intent.putExtra("order_id", ConfirmorderActivity.this.orderid);
                intent.putExtra("singleGoods", singleGoods);
                startActivity(intent);
                finish();
            } else {
                // On any other status the user is sent to the order detail for a single purchase
                // or to the order list for several, carrying orderid either way.
                Intent intent;
                if (singleGoods) {
                    intent = new Intent(ConfirmorderActivity.this, OrderdetailsActivity.class);
                } else {
                    intent = new Intent(ConfirmorderActivity.this, MyorderActivity.class);
                }
                intent.putExtra("order_id", orderid);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    @Override
    protected void onResume() {
        // Refreshes hasAddress each time the screen returns to the front, e.g. after the address
        // picker closes.
        getAddressData();
        super.onResume();
    }

    private void getAddressData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//address/addressIndex", params, "address_list");
    }

    /**
     * Same order parameter as wechatPay but tagged test_pay, whose reply launches WeChat directly.
     */
    private void wxPay(String order) {
        Map<String, String> params = new HashMap<>();
        params.put("order", order);
        request.post("https://api.shop.example/index.php/pay/weChatAppPay", params, "test_pay");
    }

    @Override
    protected void onDestroy() {
        //反注册event事件
        EventBus.getDefault().unregister(this);
        // Pairs with the register call in onCreate, so events stop reaching this instance once it
        // is destroyed.
        super.onDestroy();
    }

    TextView other_commodityname;

    /**
     * Runs on the main thread when an address is added elsewhere and repeats the preview, so the
     * server's address replaces the one shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddress(AddAddressInfoSuccessEvent event) {
        updateInfo();
    }

    /**
     * Mirrors the request part of onCreate using the stored fields instead of re-reading extras;
     * singleGoods keeps the value set in onCreate.
     */
    private void updateInfo() {
        if (type == 1) {
            if (mCode) {
                miaoOrder(goodsId);
            } else {
                orderIndex(goodsId);
            }
            conrecycler.setVisibility(View.GONE);
            rl_commessage.setVisibility(View.VISIBLE);
            if (fromOut) {
                other_address.setVisibility(View.GONE);
            } else {
                other_address.setVisibility(View.VISIBLE);
            }
        } else if (type == 0) {
            orderShopIndexs(cartIds);
            conrecycler.setVisibility(View.VISIBLE);
            rl_commessage.setVisibility(View.GONE);
            other_address.setVisibility(View.GONE);
        }
    }
}
