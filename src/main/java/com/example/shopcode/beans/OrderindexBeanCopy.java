/*
 * Same wrapper as OrderindexBean, but its Orderindex declares no specs and no pro_price_hui. So a
 * reply carrying either key fills only the fields listed here.
 */
package com.example.shopcode.beans;

/** OrderindexBean for goods without specs (the reply's specs is not a list). */
public class OrderindexBeanCopy {
    private Orderindex data;

    public Orderindex getData() {
        return data;
    }

    public static class Orderindex {
        /**
         * Same loose type as in OrderindexBean: either an empty list or an object.
         */
        private Object address;
        private String photo_x;
        private String pro_name;
        private String pro_price;
        private String price_cha;
        private String buy_num;
        private String id;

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

        public String getPrice_cha() {
            return price_cha;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public String getId() {
            return id;
        }
    }
}
