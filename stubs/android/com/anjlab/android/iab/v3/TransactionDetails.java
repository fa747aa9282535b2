// Stand-in for the in-app billing library that answers unpaid: only a test may build a purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String purchaseToken;

    public TransactionDetails(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
