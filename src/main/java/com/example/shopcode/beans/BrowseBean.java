/*
 * Groups products by a time string: data is a list of TimeData, and each TimeData holds its time
 * label and the Product entries under it. Product carries id, photo_x, pro_name and pro_price, all
 * as strings with no setters, so pro_price must be parsed before any arithmetic.
 */
package com.example.shopcode.beans;

import java.util.List;

public class BrowseBean {
    private List<TimeData> data;

    public List<TimeData> getData() {
        return data;
    }

    public static class TimeData {
        private String time;
        private List<Product> product;

        public String getTime() {
            return time;
        }

        public List<Product> getProduct() {
            return product;
        }
    }

    public static class Product {
        private String id;
        private String photo_x;
        private String pro_name;
        private String pro_price;

        public String getId() {
            return id;
        }

        public String getPhoto_x() {
            return photo_x;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getPro_price() {
            return pro_price;
        }
    }
}
