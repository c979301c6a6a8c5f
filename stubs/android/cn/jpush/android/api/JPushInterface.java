package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's client SDK (cn.jiguang.sdk, which no registry here serves): only the
 * members that the app calls. It keeps the alias that the app gives it; delivering a push is the
 * outside service's part, and an opened notice reaches the app as the ACTION_NOTIFICATION_OPENED
 * broadcast with the notice in EXTRA_EXTRA.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        // Set at once here, whereas JPush sets aliases asynchronously.
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /**
     * The alias that this device is known by, or null when it has none.
     */
    public static String getAlias() {
        return alias;
    }
}
