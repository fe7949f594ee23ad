/*
 * One SKU: its two prices as text, the spec values that define it in attr_id, and its stock.
 */
package com.example.shopcode.beans;

import java.util.List;

public class GoodsSkuDetailBean {
    private String product_price;
    private String product_price_yuan;
    private List<GoodsAttrIdBean> attr_id;
    /**
     * SkuSelectScrollView treats a SKU with stock 0 or less as unavailable and skips it.
     */
    private int product_stock;

    public String getProduct_price() {
        return product_price;
    }

    public String getProduct_price_yuan() {
        return product_price_yuan;
    }

    public List<GoodsAttrIdBean> getAttr_id() {
        return attr_id;
    }

    public int getProduct_stock() {
        return product_stock;
    }
}
