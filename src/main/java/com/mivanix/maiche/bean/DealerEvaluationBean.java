/*
 * Holds one dealer review: score, reviewer name, creation time and content, each a String with a
 * getter and a setter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One user review of a dealer. Score is text such as "4.5"; empty or "-1" means none.
 */
public class DealerEvaluationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Check for the no-score values before parsing. For example, Float.parseFloat("4.5") gives
     * 4.5, but an empty string throws NumberFormatException.
     */
    private String Score;
    private String UserName;
    /**
     * Plain text; any date formatting or parsing is done by callers.
     */
    private String CreateTime;
    private String Content;

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
