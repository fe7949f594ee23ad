/*
 * Full details of one order, nested as OrderDetail inside an empty outer class. Besides the
 * product fields it keeps order_number, the times, pay_type, wu_liu, shi_price, shipping_price,
 * price and the delivery address as an AddressBean. Every field is read-only and, apart from
 * address, a String.
 */
package com.example.shopcode.beans;

public class OrderdetailsInfoBean {

    public static class OrderDetail {
        private String id;
        private String product_id;
        private String pro_name;
        private String photo_x;
        private String buy_num;
        private String order_number;
        /**
         * addtime, send_time and pay_time are kept as raw strings; no parsing or formatting
         * happens in this class.
         */
        private String addtime;
        private String send_time;
        private String pay_type;
        private String wu_liu;
        private String shi_price;
        private String shipping_price;
        private String price;
        /**
         * specs is a single String here, not a list of SpecCheckedBean as in the cart and
         * confirmation beans.
         */
        private String specs;
        private String pay_time;
        private AddressBean address;
        /**
         * A String here, so status checks compare text, not numbers as with OrderInfo.
         */
        private String order_status;

        public String getId() {
            return id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getPhoto_x() {
            return photo_x;
        }

        public String getBuy_num() {
            return buy_num;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getSend_time() {
            return send_time;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getWu_liu() {
            return wu_liu;
        }

        public String getShi_price() {
            return shi_price;
        }

        public String getShipping_price() {
            return shipping_price;
        }

        public String getPrice() {
            return price;
        }

        public String getSpecs() {
            return specs;
        }

        public String getPay_time() {
            return pay_time;
        }

        public AddressBean getAddress() {
            return address;
        }

        public String getOrder_status() {
            return order_status;
        }
    }
}
