/*
 * Describes one group-buying event: id, title, brand image, link, end date, sign-up value,
 * car-viewing time, city, minimum discount and an image URL. Each field is a string kept exactly
 * as given, with nothing parsed or validated.
 */
package com.mivanix.maiche.bean;

/**
 * 团购接口
 * @ClassName GroupSaleBean
 */
public class GroupSaleBean {

    private String Id;

    private String Title;

    //品牌图标
    private String BrandImg;

    private String LinkUrl;

    /**
     * The end date is a string in the format it was set.
     */
    private String EndDate;

    /**
     * Kept as a string, so any count or flag it carries must be parsed by the caller.
     */
    private String SignUp;

    private String LookCarDateTime;

    private String CityId;

    /**
     * The discount is held as text, so ranking events by it needs numeric parsing first; as
     * strings, "9" sorts after "10".
     */
    private String MinDiscount;

    private String ImgUrl;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getBrandImg() {
        return BrandImg;
    }

    public void setBrandImg(String brandImg) {
        BrandImg = brandImg;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getSignUp() {
        return SignUp;
    }

    public void setSignUp(String signUp) {
        SignUp = signUp;
    }

    public String getLookCarDateTime() {
        return LookCarDateTime;
    }

    public void setLookCarDateTime(String lookCarDateTime) {
        LookCarDateTime = lookCarDateTime;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getMinDiscount() {
        return MinDiscount;
    }


    public void setMinDiscount(String minDiscount) {
        MinDiscount = minDiscount;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

}
