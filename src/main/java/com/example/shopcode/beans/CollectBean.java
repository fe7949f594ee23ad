/*
 * Holds the collected products under content. Each Collect has an id, name, sold text and photo,
 * plus a collect flag.
 */
package com.example.shopcode.beans;

import java.util.List;

public class CollectBean {
    private List<Collect> content;

    public List<Collect> getContent() {
        return content;
    }

    public static class Collect {
        private String id;
        private String pro_name;
        private String sold;
        private String photo_x;
        /**
         * collect is the one mutable field and is false until set, so toggling it changes the
         * entry in place.
         */
        private boolean collect;

        public String getId() {
            return id;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getSold() {
            return sold;
        }

        public String getPhoto_x() {
            return photo_x;
        }

        public boolean isCollect() {
            return collect;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }
    }
}
