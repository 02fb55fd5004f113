package com.ixlania.util;

import com.google.gson.Gson;

/**
 * The one Gson that NetApiInvoker and JsonModelMap share.
 */
public final class GsonFactory {

	private static final Gson gson = new Gson();

	private GsonFactory() {
	}

	public static Gson getGson() {
		return gson;
	}
}
