/*
 * The outer class has no fields and only groups two nested types. LogisticsData holds wu_liu, num,
 * a delivery address and a list of LogisticsMessageData entries, and each entry is a time string
 * with its content text.
 */
package com.example.shopcode.beans;

import java.util.List;

public class LogisticsBean {

    public static class LogisticsData {
        private String wu_liu;
        private String num;
        private AddressBean addressBean;
        private List<LogisticsMessageData> data;

        public String getWu_liu() {
            return wu_liu;
        }

        public String getNum() {
            return num;
        }

        public AddressBean getAddressBean() {
            return addressBean;
        }

        public List<LogisticsMessageData> getData() {
            return data;
        }
    }

    public static class LogisticsMessageData {
        private String time;
        private String content;

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }
    }
}
