// Stand-in for Google Play services' wallet (com.google.android.gms.wallet), which no registry here
// serves: only the types that the Braintree SDK's BraintreeFragment names, so that the JVM can
// verify and load it. Google Pay is not available here; nothing in the PayPal path calls these.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {
    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        public static final class Builder {
        }
    }
}
