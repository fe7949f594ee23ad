/*
 * Describes one product line of an order request: product id, quantity, price and the chosen
 * specs.
 */
package com.example.shopcode.beans;

import java.util.List;

public class AddorderInfoBean {
    private String product_id;
    private int buy_num;
    private String price;
    /**
     * product_id and specs have setters but no getters, so this class never reads them back
     * itself.
     */
    private List<SpecCheckedBean> specs;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSpecs(List<SpecCheckedBean> specs) {
        this.specs = specs;
    }
}
