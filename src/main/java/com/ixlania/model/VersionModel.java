package com.ixlania.model;

/**
 * The server's latest version and its download address.
 */
public class VersionModel {
	private String version = "";
	private String download = "";

	public String getVersion() {
		return version;
	}

	public String getDownload() {
		return download;
	}
}
