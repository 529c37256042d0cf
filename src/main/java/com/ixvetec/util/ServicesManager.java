/*
 * Keeps the app-wide services in static fields: authenticator, request builder, image cache,
 * analytics tracker and a global context, plus flags for ads and analytics. Until init runs, the
 * object getters return null and the flags return false. init creates an enabled disk image cache
 * in the app's files directory and passes it to ImageCache. Ads and analytics are switched on only
 * when their brand key strings are not empty. The setters can replace the authenticator, request
 * builder or cache after init.
 */
package com.ixvetec.util;

import android.content.Context;

import com.adwhirl.adapters.AdWhirlAdapter;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixvetec.BrandConstants;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.build_2333.R;
import com.ixvetec.cache.BasicDiskImageCache;
import com.ixvetec.cache.ImageCache;
import com.ixvetec.server.requests.apimethods.ServerRequestBuilder;

public class ServicesManager {

    /* Authentication Service */
    private static IAuthenticator authenticator;

    /* Server Requester service */
    private static ServerRequestBuilder serverRequestBuilder;

    /* Image cache */
    private static ImageCache imageCache;

    /* Flag to know if ADS are enabled, they must have an ADS key */
    private static boolean adsEnabled;
    
    /* Flag to know if GoogleAnalytics is enabled */
    private static boolean gaEnabled;

    /* Context to be used when in doubt */
    private static Context gcontext;
    
    /**
     * Stays null unless init found a non-empty analytics key, so callers of
     * getGoogleAnalyticsTracker must handle null.
     */
    private static GoogleAnalyticsTracker tracker;
    
	public static void setAuthenticator(IAuthenticator auth) {
		authenticator = auth;
	}

	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}

	public static void setServerRequestBuilder(ServerRequestBuilder s) {
		serverRequestBuilder = s;
	}

	public static ServerRequestBuilder getServerRequestBuilder() {
		return serverRequestBuilder;
	}

	public static void setImageCache(ImageCache ic) {
		imageCache = ic;
	}

	public static ImageCache getImageCache() {
		return imageCache;
	}

	public static boolean isADSEnabled() {
		return adsEnabled;
	}

	public static Context getGlobalContext() { return gcontext; }

    /**
     * The given context is stored in gcontext and kept for as long as the class stays loaded.
     */
    public static void init(Context context, IAuthenticator auth, String baseServerUrl) {
    	
    	authenticator = auth;
    	serverRequestBuilder = new ServerRequestBuilder();

        // Cached images go under the absolute path of the app's private files directory.
        BasicDiskImageCache cache = new BasicDiskImageCache(context, context.getFilesDir().getAbsolutePath());
        cache.enable();

        // The cache and baseServerUrl go to ImageCache.init, and the field then holds whatever
        // ImageCache.getInstance returns.
        ImageCache.init(context, cache, baseServerUrl);
        imageCache = ImageCache.getInstance();

        gcontext = context;

        String ads_key = context.getResources().getString(R.string.brand_ads_key);
        // An empty brand_ads_key resource turns ads off, and then the AdSense names below are
        // never set.
        adsEnabled = !StringUtils.isEmpty(ads_key);
        
        String ga_key = context.getResources().getString(R.string.ga_key);
        gaEnabled = !StringUtils.isEmpty(ga_key);
        
        if(gaEnabled) {
        	tracker = GoogleAnalyticsTracker.getInstance();

        	tracker.start(ga_key, gcontext);
        	// The analytics library reads this period in seconds, so queued hits are sent every 10
        	// seconds.
        	tracker.setDispatchPeriod(10);	
		}
        
        if (adsEnabled) {
        	AdWhirlAdapter.setGoogleAdSenseAppName(context.getResources().getString(R.string.app_name));
        	AdWhirlAdapter.setGoogleAdSenseCompanyName(context.getResources().getString(R.string.adsense_companyname));
        }

    }
    
    public static GoogleAnalyticsTracker getGoogleAnalyticsTracker() {
    	return tracker; 
    }
    
    public static boolean isFacebookLoginEnabled() {
    	// Both brand keys are empty, so this always returns false.
    	return !StringUtils.isEmpty(BrandConstants.FACEBOOK_APP_ID)
    			&& !StringUtils.isEmpty(BrandConstants.FACEBOOK_APP_SECRET);
    }
}
