// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): Twitter is not installed here,
// so sign-in and the e-mail request answer failure("Twitter is not installed"), and the app's
// failure path runs.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter is not installed"));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException("Twitter is not installed"));
    }
}
