// Stand-in for the Weibo SDK (com.sina.weibo.sdk.utils): its logger, writing to the Android log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
