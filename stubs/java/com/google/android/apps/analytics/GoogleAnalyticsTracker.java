/* Stand-in for the Google Analytics SDK's GoogleAnalyticsTracker (not available here): just enough for the app's code to compile and run; it stores its settings and sends nothing. */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    private Context context;
    private int dispatchPeriod;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
        this.accountId = accountId;
        this.context = context;
    }

    public void setDispatchPeriod(int seconds) {
        this.dispatchPeriod = seconds;
    }
}
