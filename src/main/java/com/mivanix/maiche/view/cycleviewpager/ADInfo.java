package com.mivanix.maiche.view.cycleviewpager;

/**
 * One banner of a CycleViewPager: url is the image address, content the link opened on a tap.
 */
public class ADInfo {

    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
