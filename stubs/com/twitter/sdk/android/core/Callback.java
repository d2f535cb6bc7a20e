// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the callback that sign-in and e-mail
// requests answer through.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
