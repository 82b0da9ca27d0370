/*
 * Holds one audio review: the reviewer's name and avatar URL, the audio's play URL and length, and
 * an introduction. Each field has a getter and a setter except UserId, which has a setter only.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Audio review of a car (Audios of GetCarCommentaries / GetCarRelatedContent).
 * PlayDuration is the length in seconds, as text.
 */
public class ExpertAssessmentCarAudioBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String UserId;
    private String UserName;
    private String HeadImgUrl;
    /**
     * A length in seconds stored as text; for example, "75" must be parsed to 75 before showing it
     * as 1:15.
     */
    private String PlayDuration;
    /**
     * The audio's URL, passed on as given with no check here.
     */
    private String PlayUrl;
    private String Introduce;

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

    public String getPlayDuration() {
        return PlayDuration;
    }

    public void setPlayDuration(String playDuration) {
        PlayDuration = playDuration;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
    }

    public String getIntroduce() {
        return Introduce;
    }

    public void setIntroduce(String introduce) {
        Introduce = introduce;
    }
}
