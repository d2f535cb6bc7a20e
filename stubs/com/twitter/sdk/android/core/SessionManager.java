// Stand-in for Twitter Kit (com.twitter.sdk.android.core): keeps the signed-in session.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();
}
