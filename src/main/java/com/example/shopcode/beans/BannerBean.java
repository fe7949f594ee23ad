/*
 * Wraps a list of BannerInfo entries under data, and each entry carries only a photo string.
 */
package com.example.shopcode.beans;

import java.util.List;

public class BannerBean {
    private List<BannerInfo> data;

    public List<BannerInfo> getData() {
        return data;
    }

    public static class BannerInfo {
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }
}
