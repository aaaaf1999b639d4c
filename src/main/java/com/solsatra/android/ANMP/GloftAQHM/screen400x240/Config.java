/*
 * Holds global tuning values as mutable static fields: level cap, timing, retry counts, volumes
 * and network timeouts. Other classes read them directly.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

import com.solsatra.android.util.AppContext;
import java.io.InputStream;

public class Config {
    public static int maxLevel = 99;
    public static int tickMs = 1000;
    public static int retryCount = 2;
    public static int maxRetries = 3;
    public static int soundVolume = 50;
    public static int musicVolume = 50;
    public static int sessionTimeoutMs = 60000;
    public static int connectTimeoutMs = 3000;
    public static boolean DEBUG = true;
    /**
     * HttpRequestThread copies this into a static field when that class loads, so later changes do
     * not reach it.
     */
    public static int requestTimeoutMs = 5000;

    public static final InputStream loadResource(Class cls, String str) {
        return AppContext.getResourceAsStream(str);
    }
}
