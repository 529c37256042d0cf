/* Stand-in for the AdWhirl SDK's AdWhirlAdapter (not available here): just enough for the app's code to compile and run; it only stores the AdSense names. */
package com.adwhirl.adapters;

public class AdWhirlAdapter {

    private static String googleAdSenseAppName;
    private static String googleAdSenseCompanyName;

    private AdWhirlAdapter() {
    }

    public static void setGoogleAdSenseAppName(String name) {
        googleAdSenseAppName = name;
    }

    public static void setGoogleAdSenseCompanyName(String name) {
        googleAdSenseCompanyName = name;
    }
}
