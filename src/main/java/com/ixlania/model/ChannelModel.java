package com.ixlania.model;

import android.graphics.Bitmap;

/**
 * A programme, channel or subject as Gson reads it from the server's "data": the fields that a
 * favourite keeps, and those that only the screens use. Strings start as "" because the screens
 * call length() and equals() on them; imagesrc stays null when absent.
 */
public class ChannelModel extends FavChannelModel {
	private String vsistcount = "";
	private String pname = "";
	private String tvtype = "";
	private transient Bitmap image;

	public String getVsistcount() {
		return vsistcount;
	}

	public String getPname() {
		return pname;
	}

	public String getTvtype() {
		return tvtype;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
