package com.example.shopcode.beans;

/**
 * One chosen spec value: the group title and its content. title can only be set, and only content
 * can be read back.
 */
public class SpecCheckedBean {
    private String title;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
