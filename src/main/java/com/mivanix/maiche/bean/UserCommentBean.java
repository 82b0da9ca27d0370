/*
 * Groups one user comment with its praise state, time, dealer and adviser replies and a nested
 * UserCommentShareBean; all other values are Strings, and the accessors only read or write fields.
 */
package com.mivanix.maiche.bean;

/**
 * Does not implement Serializable, unlike TrendBean, so it cannot go through Java serialization as
 * it stands.
 */
public class UserCommentBean
{
	// 获取评论点赞数
	private String PraiseCount;
	// 是否点赞
	private String IsPraise;
	// 评论时间
	private String CommentTime;

	// 评论ID
	private String CommentId;
	// 评论内容
	private String Buyer;
	// 购车时间
	private String Save;
	// 经销商评论
	private String DelearComment;
	// 车会顾问评论
	private String AdviserComment;
	// 晒单内容
	private UserCommentShareBean Article;

	public String getCommentId()
	{
		return CommentId;
	}

	public void setCommentId(String commentId)
	{
		this.CommentId = commentId;
	}

	public String getBuyer()
	{
		return Buyer;
	}

	public void setBuyer(String buyer)
	{
		this.Buyer = buyer;
	}

	public String getSave()
	{
		return Save;
	}

	public void setSave(String save)
	{
		this.Save = save;
	}

	public String getDelearComment()
	{
		return DelearComment;
	}

	public void setDelearComment(String delearComment)
	{
		this.DelearComment = delearComment;
	}

	public String getAdviserComment()
	{
		return AdviserComment;
	}

	public void setAdviserComment(String adviserComment)
	{
		this.AdviserComment = adviserComment;
	}

	/**
	 * Returns the nested bean itself, so edits through it change this comment; it is null until
	 * setArticle is given a value.
	 */
	public UserCommentShareBean getArticle()
	{
		return Article;
	}

	public void setArticle(UserCommentShareBean article)
	{
		this.Article = article;
	}

	public String getCommentTime()
	{
		return CommentTime;
	}

	public void setCommentTime(String commentTime)
	{
		this.CommentTime = commentTime;
	}

	/**
	 * The count is text; a caller needing a number must parse it and handle null.
	 */
	public String getPraiseCount()
	{
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount)
	{
		this.PraiseCount = praiseCount;
	}

	public String getIsPraise()
	{
		return IsPraise;
	}

	public void setIsPraise(String isPraise)
	{
		IsPraise = isPraise;
	}
}
