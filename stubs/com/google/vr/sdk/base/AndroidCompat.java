// Stand-in for the VR device SDK's AndroidCompat (not served here).
package com.google.vr.sdk.base;

import android.app.Activity;

public class AndroidCompat {

    public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
        activity.getWindow().setSustainedPerformanceMode(enabled);
    }
}
