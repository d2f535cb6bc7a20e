// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the error handed to Callback.failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
