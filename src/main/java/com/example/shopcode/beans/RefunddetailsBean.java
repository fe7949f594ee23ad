/*
 * Refund details nested as Ordermessage inside an empty outer class: status, product name and
 * photo, buy_num, refund_whys, pay_money, refund_time and order_number. All are read-only Strings,
 * so pay_money and buy_num need parsing before any arithmetic.
 */
package com.example.shopcode.beans;

public class RefunddetailsBean {

    public static class Ordermessage {
        /**
         * A String here, as in OrderDetail, not an int.
         */
        private String order_status;
        private String pro_name;
        private String photo_x;
        private String buy_num;
        private String refund_whys;
        private String pay_money;
        private String refund_time;
        private String order_number;

        public String getOrder_status() {
            return order_status;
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

        public String getRefund_whys() {
            return refund_whys;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getRefund_time() {
            return refund_time;
        }

        public String getOrder_number() {
            return order_number;
        }
    }
}
