/*
 * Runs once at process start, before any activity or service is created: it applies the network
 * configuration, then initializes the services manager with a new Authenticator and the brand URL.
 */
package com.ixvetec.build_2333;

import android.app.Application;

import com.ixvetec.BrandConstants;
import com.ixvetec.authentication.Authenticator;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkConfig.configure(getApplicationContext());
		ServicesManager.init(getApplicationContext(), new Authenticator(), BrandConstants.BRAND_URL);
	}
	
}
