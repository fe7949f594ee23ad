/*
 * Product detail holding name, prices, sold count, origin, wrap, coll, miao_code, price_cha, the
 * photo lists and the local selection state. Only some fields have setters, so the rest come only
 * from the reply. The local part lets a screen carry the quantity in pro_num and the chosen specs
 * in specMap together with the goods.
 */
package com.example.shopcode.beans;

import java.util.HashMap;
import java.util.List;

/** IndexY/oneShow data; pro_num, fromWeb and specMap (chosen spec per group title) are local. */
public class GoodsDetailBean {
    /**
     * id is an int here, while most other ids in these beans are strings.
     */
    private int id;
    private String pro_name;
    private String pro_price;
    private String pro_price_hui;
    private String pro_sold;
    private String pro_origin;
    private String pro_wrap;
    private String coll;
    private String miao_code;
    private String price_cha;
    private List<String> photo_str;
    private List<String> miao_shu_photo;
    /**
     * 0 until set; as an int it can be compared and summed directly, unlike the string prices.
     */
    private int pro_num;
    /**
     * false unless setFromWeb(true) is called.
     */
    private boolean fromWeb;
    /**
     * Created with the object and never replaced, so getSpecMap never returns null and callers
     * edit this map in place. Choosing again for the same title overwrites the earlier value, so
     * the map holds at most one value per group.
     */
    private HashMap<String, String> specMap = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getPro_price() {
        return pro_price;
    }

    public void setPro_price(String pro_price) {
        this.pro_price = pro_price;
    }

    public String getPro_price_hui() {
        return pro_price_hui;
    }

    public void setPro_price_hui(String pro_price_hui) {
        this.pro_price_hui = pro_price_hui;
    }

    public String getPro_sold() {
        return pro_sold;
    }

    public String getPro_origin() {
        return pro_origin;
    }

    public String getPro_wrap() {
        return pro_wrap;
    }

    public String getColl() {
        return coll;
    }

    public String getMiao_code() {
        return miao_code;
    }

    public String getPrice_cha() {
        return price_cha;
    }

    public List<String> getPhoto_str() {
        return photo_str;
    }

    public void setPhoto_str(List<String> photo_str) {
        this.photo_str = photo_str;
    }

    public List<String> getMiao_shu_photo() {
        return miao_shu_photo;
    }

    public int getPro_num() {
        return pro_num;
    }

    public void setPro_num(int pro_num) {
        this.pro_num = pro_num;
    }

    public boolean isFromWeb() {
        return fromWeb;
    }

    public void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    public HashMap<String, String> getSpecMap() {
        return specMap;
    }
}
