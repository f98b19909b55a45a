// Stand-in for Play Billing's purchase (see BillingClient).
package com.android.billingclient.api;

public class Purchase {
    /**
     * There is no getProducts() here: the product id is package-visible only, unlike Play
     * Billing's Purchase.
     */
    final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String productId, String orderId, String purchaseToken, AccountIdentifiers accountIdentifiers) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
