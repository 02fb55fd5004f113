/*
 * Carries one live channel's stream address and schedule names as plain values, with getters and
 * setters that only copy them; each String starts as "", so an unset one reads as "" rather than
 * null.
 */
package com.ixlania.model;

import android.graphics.Bitmap;

/**
 * A live channel: the app's own stream data, and the schedule (sid, tname, ntname) the server
 * sends for it.
 */
public class LiveModel {
	private String id = "";
	private String title = "";
	private String url = "";
	private String sid = "";
	private String tname = "";
	private String ntname = "";
	/**
	 * transient keeps Gson from reading or writing the bitmap; the field holds only a picture set
	 * at run time.
	 */
	private transient Bitmap image;

	public String getId() {
		return id;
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

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getNtname() {
		return ntname;
	}

	public void setNtname(String ntname) {
		this.ntname = ntname;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
