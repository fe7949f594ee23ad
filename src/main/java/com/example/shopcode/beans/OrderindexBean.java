/*
 * Data for placing an order on one product, wrapped under data: photo, name, the two prices,
 * price_cha, buy_num, id, the chosen specs and an address.
 */
package com.example.shopcode.beans;

import java.util.List;

/** address is [] when there is none, else an object (read as LinkedTreeMap). */
public class OrderindexBean {
    private Orderindex data;

    public Orderindex getData() {
        return data;
    }

    public static class Orderindex {
        /**
         * Declared as Object, so readers must test it with instanceof Map before reading fields; a
         * List means there is no address.
         */
        private Object address;
        private String photo_x;
        private String pro_name;
        private String pro_price;
        private String pro_price_hui;
        private String price_cha;
        private String buy_num;
        private String id;
        /**
         * Typed as a list; a reply whose specs is not a list is read through OrderindexBeanCopy
         * instead.
         */
        private List<SpecCheckedBean> specs;

        public Object getAddress() {
            return address;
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

        public String getPro_price_hui() {
            return pro_price_hui;
        }

        public String getPrice_cha() {
            return price_cha;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public String getId() {
            return id;
        }

        public List<SpecCheckedBean> getSpecs() {
            return specs;
        }
    }
}
