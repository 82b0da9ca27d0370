/*
 * Holds the fields of one template item as plain strings; a template fills it from a JSON row and
 * reads it back when the item is drawn and tapped.
 */
package com.mivanix.maiche.template;

/**
 * 模板中的Item参数
 *
 */
public class ItemTemplateDataBean {
    private String Title;     //标题
    private String SecTitle;
    private String ImageUrl;  //图片
    private String LinkUrl;   //点击链接
    /**
     * Kept as a string: Template1 acts only on "0" (open directly) and "1" (check login first) and
     * ignores any other value.
     */
    private String NeedLogin; //是否需要登陆
    private String TopImageUrl;  //顶部图标
    public void setTitle(String title) {
        Title = title;
    }

    public void setSecTitle(String secTitle) {
        SecTitle = secTitle;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public void setNeedLogin(String needLogin) {
        NeedLogin = needLogin;
    }

    public void setTopImageUrl(String topImageUrl) {
        TopImageUrl = topImageUrl;
    }

    public String getTitle() {
        return Title;
    }

    public String getSecTitle() {
        return SecTitle;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getNeedLogin() {
        return NeedLogin;
    }

    public String getTopImageUrl() {
        return TopImageUrl;
    }
}
