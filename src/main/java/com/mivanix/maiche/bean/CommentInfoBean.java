/*
 * Wraps a list of comment records with a total count and an article count, both kept as strings.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class CommentInfoBean implements Serializable {

    private static final long serialVersionUID = 7566786998142986996L;
    private List<CommentBean > Comments ;
    //int?
    private String TotalCount ;
    //int?
    private String ArticleCount ;

    /**
     * Returns the stored list itself, so it is null until setComments runs, and edits made to it
     * change this bean.
     */
    public List<CommentBean> getComments() {
        return Comments;
    }

    /**
     * Has no null fallback, unlike getTotalSerialCount in ConditionResultBeanInfo.
     */
    public String getTotalCount() {
        return TotalCount;
    }

    public String getArticleCount() {
        return ArticleCount;
    }

    public void setComments(List<CommentBean> comments) {
        Comments = comments;
    }

    public void setTotalCount(String totalCount) {
        TotalCount = totalCount;
    }

    public void setArticleCount(String articleCount) {
        ArticleCount = articleCount;
    }
}
