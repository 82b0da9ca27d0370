/*
 * Carries one comment record: the comment id, buyer, saved amount, dealer and adviser replies,
 * city and series names, an attached ArticleBean, time, praise count and praise flag. It also
 * holds a local iswaiting marker. Only getAdviserComment replaces null, with an empty string;
 * every other getter returns its field as stored. The iswaiting flag is a plain boolean that
 * starts false and is read through iswaiting() rather than a get- or is-prefixed method.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {

    private static final long serialVersionUID = 7566786998142986996L;
    private String CommentId;
    //留言用户ID
    private String Buyer ;
    //节省金额
    private String Save ;
    //经销商回复
    private String DelearComment;
    private String AdviserComment;
    private String CityName ;
    private String SerialShowName ;
    private ArticleBean Article ;
    private String CommentTime ;
    //赞总数
    private String PraiseCount ;
    //是否已赞
    private String IsPraise ;

    //如果是等待的i章 为true
    private boolean iswaiting = false ;

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getBuyer() {
        return Buyer;
    }

    public void setBuyer(String buyer) {
        Buyer = buyer;
    }

    public String getSave() {
        return Save;
    }

    public String getDelearComment() {
        return DelearComment;
    }

    /**
     * A missing adviser reply therefore reads as empty text, while getDelearComment has no such
     * fallback and can return null.
     */
    public String getAdviserComment() {
        return AdviserComment == null ? "" : AdviserComment;
    }

    public String getCityName() {
        return CityName;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public ArticleBean getArticle() {
        return Article;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    /**
     * PraiseCount is a string, so incrementing it needs parsing first.
     */
    public String getPraiseCount() {
        return PraiseCount;
    }

    /**
     * IsPraise is a string rather than a boolean, so its value is whatever text was set.
     */
    public String getIsPraise() {
        return IsPraise;
    }

    public void setSave(String save) {
        Save = save;
    }

    public void setDelearComment(String delearComment) {
        DelearComment = delearComment;
    }

    public void setAdviserComment(String adviserComment) {
        AdviserComment = adviserComment;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setArticle(ArticleBean article) {
        Article = article;
    }

    public void setCommentTime(String commentTime) {
        CommentTime = commentTime;
    }

    public void setPraiseCount(String praiseCount) {
        PraiseCount = praiseCount;
    }

    public void setIsPraise(String isPraise) {
        IsPraise = isPraise;
    }

    public void setIswaiting(boolean iswaiting) {
        this.iswaiting = iswaiting;
    }

    /**
     * Has no get or is prefix, so callers must use the exact name iswaiting(). It stays false
     * until setIswaiting(true) is called.
     */
    public boolean iswaiting(){
        return iswaiting ;
    }
}
