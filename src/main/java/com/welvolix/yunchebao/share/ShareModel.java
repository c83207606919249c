/*
 * Holds the content of one share: title, text, link url and image url.
 * SharePopupWindow.initShareParams copies these into ShareSDK parameters and also uses url as the
 * title link.
 */
package com.welvolix.yunchebao.share;

/**
 * 分享内容
 */
public class ShareModel {

	private String imageUrl;
	private String text;
	private String title;
	private String url;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
