/*
 * Mutable holder for one picture-news item: an image source, a link and a title, each a String
 * with a plain getter and setter.
 */
package com.ixlania.model;

public class PicNewsModel {
	private String imagesrc;
	private String httpurl;
	private String title_t;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public String getTitle_t() {
		return title_t;
	}

	public void setTitle_t(String title_t) {
		this.title_t = title_t;
	}
}
