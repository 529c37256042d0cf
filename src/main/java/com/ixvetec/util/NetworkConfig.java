package com.ixvetec.util;

import android.content.Context;

import com.ixvetec.BrandConstants;

/**
 * The process's network settings.
 */
public class NetworkConfig {

	/**
	 * The system property that, when set, replaces BrandConstants.BRAND_URL.
	 */
	public static final String BRAND_URL_PROPERTY = "brand.url";

	/**
	 * Takes the board's url from the brand.url system property when it is set.
	 */
	public static void configure(Context context) {
		String brandUrl = System.getProperty(BRAND_URL_PROPERTY);
		if (!StringUtils.isEmpty(brandUrl)) {
			BrandConstants.BRAND_URL = brandUrl;
		}
	}
}
