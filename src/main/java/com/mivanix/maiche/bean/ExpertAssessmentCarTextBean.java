/*
 * Holds one text review: the reviewer's name and avatar URL and the comment text, each with a
 * getter and a setter, plus a UserId that has a setter only.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Text review of a car (Commentaries of GetCarCommentaries / GetCarRelatedContent).
 */
public class ExpertAssessmentCarTextBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String UserId;
    private String UserName;
    private String HeadImgUrl;
    /**
     * The review body as plain text; nothing here trims or limits its length.
     */
    private String CommentContent;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getCommentContent() {
        return CommentContent;
    }

    public void setCommentContent(String commentContent) {
        CommentContent = commentContent;
    }
}
