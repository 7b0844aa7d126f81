/*
 * Stand-in for the Umeng analytics SDK's UMConfigure, which no package registry here serves. It
 * sends nothing anywhere: it keeps what it was given, so a run can see whether and when analytics
 * were pre-initialised and initialised, and on which thread.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static volatile String preInitAppKey;
    public static volatile String initAppKey;
    public static volatile String initChannel;
    public static volatile String initThread;
    public static volatile int initCount;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        preInitAppKey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initAppKey = appKey;
        initChannel = channel;
        initThread = Thread.currentThread().getName();
        initCount++;
    }
}
