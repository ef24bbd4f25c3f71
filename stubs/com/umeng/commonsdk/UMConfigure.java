package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the Umeng analytics SDK: it records its settings and sends nothing. */
public class UMConfigure {
    public static boolean logEnabled;
    public static int deviceType = -1;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The context and push secret are never used here, and nothing is sent; Umeng's init uses them
     * to start its SDK.
     */
    public static void init(Context context, int type, String pushSecret) {
        deviceType = type;
    }
}
