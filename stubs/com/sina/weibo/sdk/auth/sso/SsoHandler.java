// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso): Weibo is not installed here, so
// authorize answers the listener's onFailure with "Weibo is not installed", and the app's failure
// path runs.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("Weibo is not installed", "-1"));
    }

    /** No Weibo screen was ever started, so there is no Weibo result to hand over. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
