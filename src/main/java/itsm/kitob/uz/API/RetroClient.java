/*
 * Builds Gson-backed Retrofit instances and turns them into APIServices proxies: one for the API
 * root, one for any base URL a caller passes in for downloads. A new Retrofit is built on every
 * call and nothing is cached.
 */
package itsm.kitob.uz.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {
	private static final String ROOT_URL = "https://api.bookstore.example/api/v1/uz/";
	/** Returns Retro Instance; the "api.root" system property points it at another server */
	private static Retrofit getRetroClient() {
		return new Retrofit.Builder()
				.baseUrl(System.getProperty("api.root", ROOT_URL)).addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	/**
	 * Retrofit rejects a base URL whose path does not end in "/", so callers must pass a URL of
	 * that form.
	 */
	private static Retrofit getRetroClientDownload(String url) {
		return new Retrofit.Builder()
				.baseUrl(url).addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	/** Returns Regular API's */
	public static APIServices getApiService() {
		return getRetroClient().create(APIServices.class);
	}

	public static APIServices getApiDownloadService(String url) {
		return getRetroClientDownload(url).create(APIServices.class);
	}

}
