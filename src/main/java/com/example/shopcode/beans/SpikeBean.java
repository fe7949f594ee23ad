/*
 * The outer class is empty. SpikeInfo holds one product entry: pro_id, name, pro_content, photo,
 * pro_price and pro_price_hui, pro_num, s_num, bili, m_code, tiXing and time.
 */
package com.example.shopcode.beans;

public class SpikeBean {

    public static class SpikeInfo {
        private String pro_id;
        private String pro_name;
        private String pro_content;
        private String photo_x;
        private String pro_price;
        private String pro_price_hui;
        private String pro_num;
        private String s_num;
        /**
         * bili is the only int field; the others, including pro_num and s_num, are strings and
         * need parsing before they are compared or used in arithmetic.
         */
        private int bili;
        private String m_code;
        private String tiXing;
        private String time;

        public String getPro_id() {
            return pro_id;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getPro_content() {
            return pro_content;
        }

        public String getPhoto_x() {
            return photo_x;
        }

        public String getPro_price() {
            return pro_price;
        }

        public String getPro_price_hui() {
            return pro_price_hui;
        }

        public String getPro_num() {
            return pro_num;
        }

        public String getS_num() {
            return s_num;
        }

        public int getBili() {
            return bili;
        }

        public String getM_code() {
            return m_code;
        }

        public String getTiXing() {
            return tiXing;
        }

        public String getTime() {
            return time;
        }
    }
}
