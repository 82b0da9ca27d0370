package com.beltatix.im.sdk.bean;

import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

/**
 * File payload: path, name, comment and URLs are stored as given. size and md5 are computed lazily
 * from path through Utils.
 */
public class IMSDKFileDataBean implements Serializable {
	public String path ;
	public String name ;
	public String size = "";
	public String md5 = "";
	public String comment ;
	public String download_url ;
	public String upload_url ;
	public String thumbnail_url ;
	public IMSDKFileDataBean(){
		
	}
	public IMSDKFileDataBean(String Path,String Name,String Comment,String Download_url,String Upload_url){
		this.path=Path;
		this.name=Name;
		this.comment=Comment;
		this.download_url=Download_url;
		this.upload_url=Upload_url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String Path) {
		this.path = Path;
	}
	public String getName() {
		return name;
	}
	public void setName(String Name) {
		this.name = Name;
	}
	/**
	 * When size is null or "", it is computed from path and cached, so later calls skip the file.
	 * If that throws, "" is returned and nothing is cached, so the next call tries again.
	 */
	public String getSize() {
		try {
			if(this.size==null||this.size.equals(""))
			{
				this.size=Utils.getFileSizeB(path);
			}
		} catch (Exception e) {
			return "";
		}
		return this.size;
	}
	public void setSize(String Size) {
		this.size = Size;
	}
	/**
	 * Same lazy pattern as getSize: an empty md5 is computed from path once, cached, and left
	 * empty on failure so that a later call retries.
	 */
	public String getMd5() {
		try {
			if(this.md5==null||this.md5.equals(""))
			{
				this.md5=Utils.getFileMD5(path);
			}
		} catch (Exception e) {
			return "";
		}
		return this.md5;
	}
	public void setMd5(String Md5) {
		this.md5 = Md5;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String Comment) {
		this.comment = Comment;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String Download_url) {
		this.download_url = Download_url;
	}
	public String getUpload_url() {
		return upload_url;
	}
	/**
	 * Setter for upload_url; the name with the doubled l is the one callers must use.
	 */
	public void setUpload_urll(String Upload_url) {
		this.upload_url = Upload_url;
	}
	public String getThumbnail_url() {
		// Maps a null thumbnail_url to "".
		if(this.thumbnail_url==null)
			return "";
		return thumbnail_url;
	}
	public void setThumbnail_url(String Thumbnail_url) {
		this.thumbnail_url = Thumbnail_url;
	}
}
