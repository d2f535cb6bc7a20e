// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry here
// serves: only the types that the Braintree SDK's BraintreeFragment names, so that the JVM can
// verify and load it. Google Pay is not available here; nothing in the PayPal path calls these.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }
}
