/*
 * The outer class has no fields, so an instance carries no data beyond its type. OrderInfo holds
 * one order row: ids, status, time, photo, name, price, specs text, buy_num and shi_price.
 */
package com.example.shopcode.beans;

/** EventBus signal that closes the detail screen; OrderInfo is one row of order/ordershow. */
public class OrderInfoBean {

    public static class OrderInfo {
        private String id;
        private String pro_id;
        /**
         * order_status is an int here but a String in OrderDetail and Ordermessage, so a status
         * check is written differently for each of them.
         */
        private int order_status;
        private String time;
        private String photo_x;
        private String pro_name;
        private String price;
        private String specs;
        private String buy_num;
        private String shi_price;

        public String getId() {
            return id;
        }

        public String getPro_id() {
            return pro_id;
        }

        public int getOrder_status() {
            return order_status;
        }

        public String getTime() {
            return time;
        }

        public String getPhoto_x() {
            return photo_x;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getPrice() {
            return price;
        }

        public String getSpecs() {
            return specs;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public String getShi_price() {
            return shi_price;
        }
    }
}
