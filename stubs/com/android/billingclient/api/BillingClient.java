// Stand-in for Play Billing's client. The real library is served only as an AAR that needs the Play
// Store app to answer, which no machine here has, and billing services are not rebuilt. It answers
// as the store would, each answer later on the main thread: the store sells what
// store-catalogue.txt beside this file lists, keeps the unconsumed purchases for the run, and
// leaves every billing flow unpaid unless a test calls payNextFlow().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int orderCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while Play Billing's client uses it to reach the Play Store
        // service.
        return new Builder();
    }

    /**
     * The buyer pays in the next billing flow. Only a test calls this.
     */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup here always succeeds with OK and binds nothing; in Play Billing the connection can
        // fail or drop.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        // "fff" is the product-details feature.
        return new BillingResult("fff".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> sold = new ArrayList<>();
        for (String line : catalogue()) {
            String[] fields = line.split("\\s+");
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (ProductType.INAPP.equals(product.productType) && product.productId.equals(fields[0])) {
                    sold.add(new ProductDetails(fields[0], fields[1], Long.parseLong(fields[2])));
                }
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), sold));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown here; the outcome depends only on payNextFlow and on whether
        // the product is still unconsumed.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        BillingResult answer;
        List<Purchase> purchases = null;
        if (findUnconsumed(productId, null) != null) {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (paid) {
            Purchase purchase = new Purchase(productId, "GPA." + (++orderCount), UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
            unconsumed.add(purchase);
            purchases = Collections.singletonList(purchase);
            answer = new BillingResult(BillingResponseCode.OK, "");
        } else {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        }
        List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(answer, updated));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The params are ignored here, so every unconsumed purchase comes back whatever product
        // type is asked; Play Billing filters by type.
        List<Purchase> purchases = new ArrayList<>(unconsumed);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findUnconsumed(null, params.purchaseToken);
        BillingResult answer = purchase != null && unconsumed.remove(purchase)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    private static Purchase findUnconsumed(String productId, String purchaseToken) {
        for (Purchase purchase : unconsumed) {
            if (purchase.productId.equals(productId) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static List<String> catalogue() {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("store-catalogue.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, and build() accepts a missing listener, which Play Billing's builder
         * rejects.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
