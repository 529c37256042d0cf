/*
 * Holds static brand settings: the base site URL, the API key, a free-edition flag, and Facebook
 * and YouTube client credentials.
 */
package com.ixvetec;

/**
 * Provides information about the brand
 * 
 */
public class BrandConstants {
    /**
     * Not final, unlike the flags and credentials below, so it can be reassigned at run time.
     */
    public static String BRAND_URL = "http://www.board.example";

    public static String API_KEY = "YOUR_API_KEY";

    public static final boolean BRAND_FREE = true;

    public static final String FACEBOOK_APP_ID = "";
    public static final String FACEBOOK_APP_SECRET = "";
    
    public static final String YOUTUBE_CLIENT_ID = "";
    public static final String YOUTUBE_CLIENT_SECRET = "";
    public static final String YOUTUBE_DEVELOPER_KEY = "";

}
