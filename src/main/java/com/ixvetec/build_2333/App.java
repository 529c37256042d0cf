package com.ixvetec.build_2333;

import android.app.Application;

import com.ixvetec.util.NetworkConfig;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Network settings are applied once per process, before any activity or service starts, so
		// every later request sees them.
		NetworkConfig.configure(getApplicationContext());
	}
	
}
