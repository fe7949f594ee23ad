/*
 * Bottom sheet for choosing a product's SKU and quantity, then either requesting an order preview
 * or adding the item to the cart. The constructor normalises the goods id and requests the spec
 * list. That response chains the SKU request, whose response fills SkuSelectScrollView and
 * preselects the first SKU if it has stock. Every request goes through one RequestUtilByOk and
 * returns to onSuccess keyed by a tag. The GoodsDetailBean given to setGoodsDetailBean supplies
 * the specs map and is read by several callbacks, so it must be set before the first response or
 * quantity change.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.MyApplication;
import com.example.shopcode.R;
import com.example.shopcode.activity.my.BindphoneActivity;
import com.example.shopcode.adapter.GoodsSpecAdapter;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.GoodsAttrIdBean;
import com.example.shopcode.beans.GoodsDetailBean;
import com.example.shopcode.beans.GoodsSkuDetailBean;
import com.example.shopcode.beans.GoodsSpecBean;
import com.example.shopcode.beans.OrderindexBean;
import com.example.shopcode.beans.SpecCheckedBean;
import com.example.shopcode.beans.WXAccessBean;
import com.example.shopcode.interfaces.SpecClickListener;
import com.example.shopcode.sku.view.OnSkuListener;
import com.example.shopcode.sku.view.SkuSelectScrollView;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CartBottomDialog extends BottomSheetDialog implements RequestUtilByOk.RequestCallback, View.OnClickListener {

	RequestUtilByOk request = new RequestUtilByOk(this);
	RecyclerView rvSpec;
	SkuSelectScrollView scroll_sku_list;
	ImageFilterView ivHead;
	TextView tvMoney;
	TextView tvMoney1;
	RelativeLayout rl_message;
	RelativeLayout rl_message1;
	/**
	 * The adapter and SkuSelectScrollView both read this same list, so it is refilled in place
	 * rather than replaced.
	 */
	List<GoodsSpecBean> data = new ArrayList<>() ;
	ArrayList<GoodsSkuDetailBean> goodsSkuDetailBeans = new ArrayList<>() ;
	HashMap<String ,String> specs ;
	TextView p_price ;
	RTextView hui ;
	CartNumView cartNumView;
	SpecClickListener clickListener ;
	GoodsSpecAdapter adapter;
	Context context ;
	String goodsId;
	GoodsDetailBean goodsDetailBean;
	List<OrderindexBean.Orderindex> list = new ArrayList<>() ;
	/**
	 * Current quantity, starting at 1, sent as pro_num by both submit requests.
	 */
	int num = 1 ;
	public void setMiaosha(boolean miaosha) {
		isMiao = miaosha;
	}

	boolean isMiao ;
	/**
	 * Set once a non-empty SKU list arrives. From then on, the order path requires a selected SKU.
	 */
	private boolean hasAttribute = false;
	private GoodsSkuDetailBean selectedgoodsSkuDetailBean;
	private String firstUnelectedAttributeName;
	/**
	 * True when the raw id contained a comma; prices then go to the discounted block rl_message1.
	 */
	boolean fromWeb = false ;



	/**
	 * With a listener, ordering is refused while SKUs exist but none is selected, and a toast
	 * names the first unselected attribute. Without a listener, the item goes straight to the cart
	 * with no SKU check.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure) {
			if (clickListener != null){
				if (hasAttribute && selectedgoodsSkuDetailBean == null) {
					ToastUtils.showShort(MyApplication.getApplication().getResources().getString(R.string.please_select_attribute, firstUnelectedAttributeName));
					return;
				}
				orderIndex(goodsId);
			}else {
				addToCart(goodsDetailBean);
			}

		}
	}
	/**
	 * A raw id such as "123," marks a shared product. The last character is dropped, giving
	 * goodsId "123", and the discounted price block is shown. getGoodsSpec receives the raw id and
	 * strips it the same way.
	 */
	public CartBottomDialog(Context context, String rawGoodsId) {
		super(context);
		this.context = context ;
		setContentView(R.layout.dialog_shopcart);
		// Clearing the sheet container's background lets the layout's own background show through.
		View bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
		bottomSheet.setBackgroundColor(Color.TRANSPARENT);

		rvSpec = findViewById(R.id.rv_spec);
		scroll_sku_list = findViewById(R.id.scroll_sku_list);
		ivHead = findViewById(R.id.iv_head);
		tvMoney = findViewById(R.id.money);
		tvMoney1 = findViewById(R.id.money1);
		rl_message = findViewById(R.id.rl_message);
		rl_message1 = findViewById(R.id.rl_message1);
		rl_message1.setVisibility(View.GONE);
		p_price = findViewById(R.id.p_price);
		hui = findViewById(R.id.hui);
		cartNumView = findViewById(R.id.num_view);
		cartNumView.setListener(new CartNumView.NumChangeListener() {
			@Override
			public void numberChanged(int currentNumber) {
				// Also written to the bean, which therefore must already be set.
				num = currentNumber;
				goodsDetailBean.setPro_num(num);
			}
			// Only in flash-sale mode: the server is asked whether num + 1 is allowed before the
			// count is accepted.
			@Override
			public void actionAdd() {
				if (isMiao){
					miao_AddNum(num+1);
				}
			}
			@Override
			public void actionSubtract() {
			}
		});


		findViewById(R.id.btn_sure).setOnClickListener(this);

		adapter = new GoodsSpecAdapter(data);
		rvSpec.setLayoutManager(new LinearLayoutManager(context));
		rvSpec.setAdapter(adapter);
		if(rawGoodsId.indexOf(",")!=-1){
			goodsId = rawGoodsId.substring(0,rawGoodsId.length()-1);
			fromWeb = true  ;
			rl_message.setVisibility(View.GONE);
			rl_message1.setVisibility(View.VISIBLE);
		}else{
			goodsId = rawGoodsId;
			fromWeb  = false  ;
			rl_message.setVisibility(View.VISIBLE);
			rl_message1.setVisibility(View.GONE);

		}
		getGoodsSpec(rawGoodsId);

		scroll_sku_list.setListener(new OnSkuListener() {
			@Override
			public void onUnselected(GoodsAttrIdBean attributeValue) {

				// Clearing the selection makes btn_sure refuse the order path again.
				selectedgoodsSkuDetailBean = null;
				firstUnelectedAttributeName = scroll_sku_list.getFirstUnelectedAttributeName();
			}

			@Override
			public void onSelect(GoodsAttrIdBean attributeValue) {
				firstUnelectedAttributeName = scroll_sku_list.getFirstUnelectedAttributeName();
			}

			// In shared mode, the original price and the difference are shown as well. For
			// example, original "99" and price "79" show a 20.0 reduction. The SKU's attribute
			// titles and contents then overwrite the matching entries in specs.
			@Override
			public void onSkuSelected(GoodsSkuDetailBean skuDetail) {
				selectedgoodsSkuDetailBean = skuDetail;
				if(fromWeb){
					tvMoney1.setText("¥ " + selectedgoodsSkuDetailBean.getProduct_price());
					p_price.setText("原价 ¥ "+ selectedgoodsSkuDetailBean.getProduct_price_yuan());
					Double discount = Double.parseDouble(selectedgoodsSkuDetailBean.getProduct_price_yuan())-Double.parseDouble( selectedgoodsSkuDetailBean.getProduct_price());
					hui.setText("礼金优惠直降"+discount+"元");
				}else{
					tvMoney.setText("¥ " + selectedgoodsSkuDetailBean.getProduct_price());
				}
				List<GoodsAttrIdBean> attr = selectedgoodsSkuDetailBean.getAttr_id();
				for (GoodsAttrIdBean goodsAttrIdBean : attr) {
					specs.put(goodsAttrIdBean.getTitle(),goodsAttrIdBean.getContent());
				}
			}
		});
	}
	/**
	 * An empty photo list loads null instead of indexing into it. Both price blocks are filled
	 * from the bean, and its spec map becomes specs.
	 */
	public void setGoodsDetailBean(GoodsDetailBean bean) {
		this.goodsDetailBean = bean;
		adapter.setGoodsBean(bean);
		Glide.with(context).load(bean.getPhoto_str().isEmpty() ? null : bean.getPhoto_str().get(0)).into(ivHead);
		tvMoney.setText("¥"+bean.getPro_price());
		tvMoney1.setText("¥"+bean.getPro_price_hui());
		p_price.setText("原价 ¥"+ bean.getPro_price());
		specs = bean.getSpecMap();
	}

	public void setClickListener(SpecClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * For an id containing a comma, the last character is dropped and share=share is added.
	 */
	private void getGoodsSpec(String goodsId) {
		HashMap<String, String> params = new HashMap<>();
		if(goodsId.indexOf(",")==-1) {
			params.put("pro_id", goodsId);

		}else{
			params.put("pro_id", goodsId.substring(0,goodsId.length()-1));
			params.put("share", "share");
		}
		request.get("https://api.shop.example/index.php//product/proAttrH", params, "get_spec");
	}

	/**
	 * 加入购物车
	 *
	 * @param goodsBean
	 */
	private void addToCart(GoodsDetailBean goodsBean) {
		if (goodsBean == null) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		// Sends the stored token with the product id, the bean's price and the current num.
		params.put("token", ConfigValue.token);
		params.put("pro_id", String.valueOf(goodsBean.getId()));
		params.put("pro_price", goodsBean.getPro_price());
		params.put("pro_num", String.valueOf(num));

		// 规格转json
		HashMap<String, String> specs = goodsBean.getSpecMap();
		List<SpecCheckedBean> list = new ArrayList<>();
		for (Map.Entry<String, String> entry : specs.entrySet()) {
			SpecCheckedBean specCheckedBean = new SpecCheckedBean();
			specCheckedBean.setTitle(entry.getKey());
			specCheckedBean.setContent(entry.getValue());
			list.add(specCheckedBean);
		}
		// An empty spec map is sent as "0". Otherwise each entry becomes a SpecCheckedBean with
		// the key as title and the value as content, and the list is serialised as JSON.
		String json = "0";
		if (list.size() != 0) json = GsonUtils.toJson(list);
		params.put("specs", json);
		request.post("https://api.shop.example/index.php//shopping/addShopping", params, "add_to_cart");
	}

	/**
	 * Sends the specs field, so the SKU choices written into it are what the order uses.
	 * share=share follows the bean's own isFromWeb flag, not the fromWeb field.
	 */
	private void orderIndex(String proid) {
		// 规格转json
		List<SpecCheckedBean> list = new ArrayList<>();
		for (Map.Entry<String, String> entry : specs.entrySet()) {
			SpecCheckedBean specCheckedBean = new SpecCheckedBean();
			specCheckedBean.setTitle(entry.getKey());
			specCheckedBean.setContent(entry.getValue());
			list.add(specCheckedBean);
		}
		String json = "0";
		if (list.size() != 0) json = GsonUtils.toJson(list);
		HashMap<String,String> params = new HashMap<>();
		params.put("pro_id",proid) ;
		if(goodsDetailBean.isFromWeb()){
			params.put("share", "share");
		}
		params.put("specs",json);
		params.put("pro_num",String.valueOf(num)) ;
		request.post("https://api.shop.example/index.php//order/orderindex",params, "order_index");
	}

	/**
	 * The parameter is the proposed count, already num + 1.
	 */
	private void miao_AddNum(int num) {
		HashMap<String, String> params = new HashMap<>();
		params.put("num", String.valueOf(num));
		request.get("https://api.shop.example/index.php//indexY/miaoAddNum", params, "miao_AddNum");
	}


	/**
	 * Dispatches on the tag given when each request was sent; any other tag is ignored.
	 */
	@Override
	public void onSuccess(String result, String type) {
		if ("get_spec".equals(type)) {
			// The SKU request is sent before the spec list is parsed. It uses the stripped goodsId
			// under the key pro.
			HashMap<String, String> params = new HashMap<>();
			params.put("pro", goodsId);
			if(goodsDetailBean.isFromWeb()){
				params.put("share", "share");
			}

			request.get("https://api.shop.example/index.php//product/ProSkuIos", params, "get_proSkuIos");
			Log.d("MZ--", "goodsId: " + goodsId);
			Log.d("MZ--", "onSuccess: " + result);
			List<GoodsSpecBean> list = GsonUtils.fromJson(result, new TypeToken<List<GoodsSpecBean>>() {
			}.getType());
			data.clear();
			data.addAll(list);
			adapter.notifyDataSetChanged();
		}else if ("get_proSkuIos".equals(type)) {
			Log.d("MZ--", "onSuccess: " + result);
			// Only code 1 is processed; the data field is re-read as a string and parsed into the
			// SKU list.
			BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class)	;
			if(baseBean.getCode()==1){
				JSONObject json = JSONObject.parseObject(result);
				String dataJson = json.get("data").toString();
				Log.d("MZ--", "onSuccess: " + dataJson);
				if(!TextUtils.isEmpty(dataJson)) {
					goodsSkuDetailBeans = GsonUtils.fromJson(dataJson, new TypeToken<List<GoodsSkuDetailBean>>() {
					}.getType());
					if (goodsSkuDetailBeans != null && goodsSkuDetailBeans.size() > 0) {
						hasAttribute = true;
						Log.d("MZ--", "onSuccess: " + goodsSkuDetailBeans.size());
						// The scroll view receives both the SKU list and the spec groups. Only the
						// first SKU can be preselected, and only when its stock is above zero;
						// otherwise the user must pick one before ordering.
						scroll_sku_list.setSkuList(goodsSkuDetailBeans,data);
						firstUnelectedAttributeName = scroll_sku_list.getFirstUnelectedAttributeName();
						GoodsSkuDetailBean goodsSkuDetailBean = goodsSkuDetailBeans.get(0);
						if (goodsSkuDetailBean.getProduct_stock() > 0) {
							selectedgoodsSkuDetailBean = goodsSkuDetailBean;
							if(!TextUtils.isEmpty(goodsSkuDetailBean.getProduct_price())) {
								if(fromWeb){
									tvMoney1.setText("¥ " + selectedgoodsSkuDetailBean.getProduct_price());
									p_price.setText("原价 ¥ "+ selectedgoodsSkuDetailBean.getProduct_price_yuan());
									Double discount = Double.parseDouble(selectedgoodsSkuDetailBean.getProduct_price_yuan())-Double.parseDouble( selectedgoodsSkuDetailBean.getProduct_price());
									hui.setText("礼金优惠直降"+discount+"元");
								}else {
									tvMoney.setText("¥ " + selectedgoodsSkuDetailBean.getProduct_price());
								}
							}
							// Mirrors onSkuSelected: the view shows the selection and its
							// attributes overwrite the matching specs entries.
							scroll_sku_list.setSelectedSku(selectedgoodsSkuDetailBean);
							List<GoodsAttrIdBean> attr = selectedgoodsSkuDetailBean.getAttr_id();
							for (GoodsAttrIdBean goodsAttrIdBean : attr) {
								specs.put(goodsAttrIdBean.getTitle(),goodsAttrIdBean.getContent());
							}
						}
					}
				}
			}
		}
		// 加入购物车
		else if ("add_to_cart".equals(type)) {
			// On success, a WXAccessBean is posted on the default EventBus and the dialog closes.
			// Otherwise the server message is shown.
			BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
			if (baseBean.getCode() == 1) {
				ToastUtils.showShort("成功加入购物车!");
				EventBus.getDefault().post(new WXAccessBean());
				cancel();
			} else {
				ToastUtils.showShort(baseBean.getMsg());
			}
		}else if("order_index".equals(type)) {
			// clickListener is non-null here, since only the listener path sends this request. On
			// failure the message is shown, and the bind-phone prompt also opens
			// BindphoneActivity.
			BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
			if (baseBean.getCode() == 1) {
				goodsDetailBean.setPro_num(num);
				clickListener.onClick(goodsDetailBean);
				cancel();

			} else {
				if(baseBean.getCode()!=1){
					String msg = baseBean.getMsg();
					ToastUtils.showShort(msg);
					if("请先绑定手机号".equals(msg)){
						Intent intent = new Intent(getContext(), BindphoneActivity.class);
						context.startActivity(intent);
					}
				}
			}
		}else if ("miao_AddNum".equals(type)) {
			BaseJsonBean baseJsonBean = GsonUtils.fromJson(result, BaseJsonBean.class);
			int code = baseJsonBean.getCode();
			// Code 1 re-enables the counter. Code 0 steps the refused count back, disables the
			// counter and shows the limit using that count. Other codes change nothing.
			if (code == 1) {
				cartNumView.setEnabled(true);
			} else if (code == 0) {
				if ("miao_AddNum".equals(type)) cartNumView.setEnabled(false);
				cartNumView.setNum(--num);
				ToastUtils.showShort("每人限购" + num + "件");
			}

		}
	}

	@Override
	public void onFailed() {

	}
	/**
	 * Callbacks keyed by list position: checked state, a new quantity, and add and subtract taps.
	 */
	public interface CheckGoodsListener {

		void checked(boolean isChecked, int position);

		void changed(int position, int newnumber);

		void actionAdd(int position);

		void actionSubtract(int position);
	}

}
