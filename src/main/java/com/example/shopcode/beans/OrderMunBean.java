package com.example.shopcode.beans;

/**
 * The outer class is empty. Received holds the paid, shipped and received counts as strings, so
 * they need parsing before arithmetic.
 */
public class OrderMunBean {

    public static class Received {
        private String paid;
        private String shipped;
        private String received;

        public String getPaid() {
            return paid;
        }

        public String getShipped() {
            return shipped;
        }

        public String getReceived() {
            return received;
        }
    }
}
