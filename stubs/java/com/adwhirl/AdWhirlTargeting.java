/* Stand-in for the AdWhirl SDK's AdWhirlTargeting (not available here): just enough for the app's code to compile and run; it only stores the test-mode flag. */
package com.adwhirl;

public class AdWhirlTargeting {

    private static boolean testMode;

    private AdWhirlTargeting() {
    }

    public static void setTestMode(boolean testMode) {
        AdWhirlTargeting.testMode = testMode;
    }
}
