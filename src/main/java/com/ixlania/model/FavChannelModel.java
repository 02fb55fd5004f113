/*
 * Plain bean whose field names serve as the column names that FinalDb builds and reads, and
 * through ChannelModel as the keys Gson fills; its getters and setters only copy values. Every
 * String but imagesrc starts as "", so a new object or an absent key gives "" rather than null.
 */
package com.ixlania.model;

/**
 * A saved favourite, stored by FinalDb with a column for each field declared here; id is the
 * row's key. ChannelModel adds the fields that only the screens use.
 */
public class FavChannelModel {
	/**
	 * save never writes id. The database's AUTOINCREMENT key sets it, query copies it in when it
	 * reads a row back, and deleteById takes it; a newly built object holds 0.
	 */
	private int id;
	/**
	 * FinalDb creates the table only if it doesn't exist yet, so a field added or renamed here has
	 * no column in a database made before the change.
	 */
	private String article_id = "";
	private String channel_id = "";
	private String createtime = "";
	private String description = "";
	private String haschildren = "";
	private String httpurl = "";
	/**
	 * When this is null, save stores SQL NULL and query reads it back as null.
	 */
	private String imagesrc;
	private String name = "";
	private String pageCate = "";
	private String path = "";
	private String pcurl = "";
	private String title = "";
	private String url = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHaschildren() {
		return haschildren;
	}

	public void setHaschildren(String haschildren) {
		this.haschildren = haschildren;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPageCate() {
		return pageCate;
	}

	public void setPageCate(String pageCate) {
		this.pageCate = pageCate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPcurl() {
		return pcurl;
	}

	public void setPcurl(String pcurl) {
		this.pcurl = pcurl;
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
