package com.sohu.kuaizhan.wrapper.utils;

import android.os.Build;
import android.text.TextUtils;

public class NetworkUtils {

    /**
     * The system's agent string, or one built from the platform version when the system gives
     * none; never null, so OkHttp accepts it as a header value.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Falls back on empty as well as null; release 7.0 gives "Mozilla/5.0 (Linux; Android
        // 7.0)".
        return TextUtils.isEmpty(agent) ? "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")" : agent;
    }
}
