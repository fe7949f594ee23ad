package com.example.shopcode.beans;

import java.util.List;

/**
 * Search results: a list of CommodityInfoBean products under data.
 */
public class SearchBean {
    private List<CommodityInfoBean> data;

    public List<CommodityInfoBean> getData() {
        return data;
    }
}
