/*
 * Connects the game to the Google Play Billing Library and Google Sign-In. initPurchase stores the
 * comma-separated product IDs and opens a billing connection. Its setup callback queries product
 * details and then works through a static queue of deferred buy and restore requests, one entry
 * per billing callback. Each completed purchase is cached under the order ID carried in its
 * profile identifier and handed to Tool for receipt verification. deleteOrder and clearPurchase
 * later consume the cached purchases. The queue, purchase cache and product list are static, while
 * the readiness flags belong to the instance.
 */
package com.game.framework;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职责：
 * 支付相关
 * 1.初始化 BillingClient， 维护BillingClient状态
 * 2.初始化时查询所有商品信息
 * 2.处理所有Purchase回调
 */
@SuppressWarnings("all")
public class GoogleServiceTool {
    /**
     * Deferred buy and restore requests in arrival order; resumePendingAction removes only the
     * head, so each later entry waits for the next callback or call that runs resumePendingAction
     * again.
     */
    private static final ArrayList<PendingActionData> pendingActionList = new ArrayList<>(); //  暂存行为列表

    /**
     * Keyed by the order ID from getOrderID; filled by the purchase listener, replaced wholesale
     * by restorePurchase, and shrunk only by deleteOrder.
     */
    private static Map<String, Purchase> purchaseMap = new HashMap(); // key:订单ID
    /**
     * Product details from the last product query; cleared at the start of every query callback,
     * so a failed query leaves it empty and getProductDetails returns null.
     */
    private static final ArrayList<ProductDetails> productMsgList = new ArrayList(); // 商品列表

    /**
     * Set by initialize; initLogin dereferences it, so initialize must run first.
     */
    private static GoogleSignInClient mSignInClient;

    private BillingClient billingClient; // BillingClient sdk
    private Activity activity;

    /**
     * True only between a successful setup callback and a disconnect; purchase and restorePurchase
     * queue their work while it is false.
     */
    boolean isBillingClientReady = false; // 支付Client是否可用
    /**
     * Stops initBillingClient from opening a second connection while one is in progress; cleared
     * on disconnect and on successful setup.
     */
    boolean isBuildingBillingClient = false; // 支付Client正在构建过程中
    /**
     * Only ever set to true; once set, a later successful setup skips the query and goes straight
     * to resumePendingAction.
     */
    boolean isProductInfoGained = false; // 商品信息拉取是否成功
    boolean isRequestingProductInfo = false; // 商品信息正在请求过程中
    /**
     * Set by initPurchase; getAllProductInfo splits it, so it must be set before any setup
     * callback runs.
     */
    private String productIdListString; // 商品ID 列表 —— 这是从Unity传过来的、需要初始化BillingClient的数据

    public static void initialize(Activity activity) {
        // requestId asks sign-in to include the account ID in its result; initLogin reuses this
        // client.
        mSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().build());
    }

    /**
     * Needs initialize to have run, otherwise mSignInClient is null here.
     */
    public static void initLogin(Activity activity) {
        // The activity's onActivityResult checks for this request code.
        activity.startActivityForResult(mSignInClient.getSignInIntent(), GlobalConstant.REQUEST_CODE_GOOGLE_SIGNIN);
    }

    /**
     * 接受内购支付的结果
     * 1.补单收到的结果
     * 2.正常购买时收到的结果
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // resume PendingAction
        resumePendingAction();
        // Cleared on every result, success or failure, to pair with the flag set just before
        // launchBillingFlow.
        GlobalVariable.isPurchasing = false;
        // An OK code with a null list takes the failure branch, so the game receives
        // purchaseFailed carrying the OK code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) { // 成功
            for (Purchase purchase : purchases) {
                String orderID = getOrderID(purchase);
                // Cached before verification so restoreOrder and deleteOrder can find it later
                // under the same order ID.
                purchaseMap.put(orderID, purchase); // 订单加入缓存
                Tool.sendLogToUnity("支付成功：" + orderID);

                verifyReceipt(purchase); // 通知后台补单
            }
        } else {
            String msg;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) { // 取消
                Tool.sendLogToUnity("用户取消了充值");
                msg = billingResult.getDebugMessage();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Tool.sendLogToUnity("用户已经拥有改商品了");
                msg = billingResult.getDebugMessage();
                // Already owned means an earlier purchase was never consumed; restorePurchase
                // queries owned purchases so they can be reported again, while this attempt is
                // still reported as failed below.
                restorePurchase();
            } else { // 其他错误
                msg = billingResult.getDebugMessage();
                Tool.sendLogToUnity("充值未知错误" + msg);
            }
            // 通知Unity支付失败
            try {
                JSONObject failedInfo = new JSONObject();
                // For a cancel this builds {"code":1,"message":<debug message>}.
                failedInfo.put("code", billingResult.getResponseCode());
                failedInfo.put("message", msg);
                Tool.sendLogToUnity("充值失败" + failedInfo);
                Tool.purchaseFailed(failedInfo.toString());
            } catch (JSONException e) {
                Tool.sendLogToUnity("构建 purchaseFailed content 失败" + e.getMessage());
            }
        }
    };

    /**
     * A disconnect only clears the flags; reconnection waits for the next resumePendingAction,
     * purchase or restorePurchase call.
     */
    private final BillingClientStateListener billingClientStateCallBack = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            isBuildingBillingClient = false;
            isBillingClientReady = false;
            Tool.sendLogToUnity("BillingClient 与 GooglePlay 连接断开");
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Tool.sendLogToUnity("BillingClient Setup成功");
                isBuildingBillingClient = false;
                isBillingClientReady = true;
                // 查询商品信息
                if (!isProductInfoGained && !isRequestingProductInfo) {
                    // The query callback resumes the queue itself, so resumePendingAction is
                    // called directly only when no query starts.
                    getAllProductInfo();
                } else {
                    resumePendingAction();
                }
            } else {
                Tool.sendLogToUnity("BillingClient Setup失败:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
            }
        }
    };

    private String getOrderID(Purchase purchase) {
        // Reads the profile identifier that purchase attaches at launch, not the store's own order
        // ID; requireNonNull throws NullPointerException when the purchase has no account
        // identifiers.
        String orderID = Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedProfileId();
        return orderID;
    }


    public void initBillingClient() {
        // Returns early while connected or connecting, so the queue, purchase and restore paths
        // can all call it freely.
        if (isBillingClientReady || isBuildingBillingClient) return;
        Tool.sendLogToUnity("开始 Build Google BillingClient");
        isBuildingBillingClient = true;
        // Uses the activity stored by initPurchase, so initPurchase must run first.
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Lets purchases in the pending state be delivered through purchasesUpdatedListener.
        builder.enablePendingPurchases();
        builder.setListener(purchasesUpdatedListener);
        try {
            billingClient = builder.build();
        } catch (Exception e) {
            Tool.sendLogToUnity("构建 Build Google BillingClient 失败" + e.getMessage());
        }
        // setup billing client
        billingClient.startConnection(billingClientStateCallBack);
    }


    /**
     * 拉取并缓存所有商品信息
     */
    private void getAllProductInfo() {
        isRequestingProductInfo = true;
        // Example: "gem_1,gem_2" gives two INAPP entries; spaces are not trimmed, so " gem_2"
        // would be queried as written.
        String[] productIDs = productIdListString.split(",");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String pID : productIDs) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(pID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // Reset before the result check so a failed query can be started again on a later
            // setup, while isProductInfoGained stays false.
            isRequestingProductInfo = false; // 同步参数
            productMsgList.clear(); // 清空旧数据
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                productMsgList.addAll(productDetailsList); // 添加到缓存列表
                // 本地化数据（用于多账号切换货币）
                try {
                    JSONArray shopInfoJsonArr = new JSONArray(); //商品信息
                    for (ProductDetails pd :
                            productDetailsList) {
                        JSONObject shopInfo = new JSONObject();
                        shopInfo.put("productId", pd.getProductId());
                        // Any exception while building an entry, such as missing offer details, is
                        // caught below and drops the whole currency report, but the details stay
                        // cached.
                        shopInfo.put("priceCurrencyCode", pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        // Converts micros to units: 4990000 micros becomes 4.99.
                        shopInfo.put("price", pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d);
                        shopInfoJsonArr.put(shopInfo);
                    }
                    Tool.addUserCurrencyInfo(shopInfoJsonArr.toString());
                } catch (Exception e) {
                    Tool.sendLogToUnity("生成商品本地化数据json 异常" + e.getMessage());
                }
                Tool.sendLogToUnity("查询可以购买的商品信息成功:" + productMsgList);

                isProductInfoGained = true; // 同步参数
                // Resumes only one queued action; on a failed query nothing here resumes the
                // queue.
                resumePendingAction();// 恢复PendingAction列表
            }
        });
    }

    /////////////////////////////////////////////处理待执行的内购操作//////////////////////////////////////////////////
    public static class PendingActionData {
        public static final String ACTION_RESTORE_PURCHASE = "RestorePurchase"; // 恢复满充值记录
        public static final String ACTION_BUY = "NormalPurchase"; // 充值

        /**
         * Compared with the two constants above; orderID and productId are set only for buy
         * actions.
         */
        public String actionName;
        public String orderID;
        public String productId;

        public PendingActionData(String actionName) {
            this.actionName = actionName;
        }

        public PendingActionData(String actionName, String productId, String orderID) {
            this.actionName = actionName;
            this.orderID = orderID;
            this.productId = productId;
        }
    }

    /**
     * 恢复等待队列中的操作
     */
    private void resumePendingAction() {
        // Dispatches at most one action per call; later billing callbacks that call this again
        // drain the rest.
        if (isBillingClientReady) {
            // 执行等待列表
            if (!pendingActionList.isEmpty()) {
                PendingActionData action = pendingActionList.get(0);
                // Removed before dispatch, so a buy that is queued again because products are
                // still missing goes to the tail instead of being picked again at once.
                pendingActionList.remove(0);
                Tool.sendLogToUnity("恢复PendingAction: " + action.actionName);
                if (PendingActionData.ACTION_RESTORE_PURCHASE.equals(action.actionName)) {
                    restorePurchase();
                } else if (PendingActionData.ACTION_BUY.equals(action.actionName)) {
                    purchase(action.productId, action.orderID);
                }
            }
        } else {
            // BillingClient 不可用且未在构建中时，构建 BillingClient
            if (!isBuildingBillingClient) {
                // Connecting here lets the setup callback resume the queue once the client is
                // ready.
                initBillingClient();
            }
        }
    }

    /**
     * 补单
     *
     * @param data 支付成功回调返回的订单信息
     */
    private void verifyReceipt(Purchase data) {
        try {
            String orderID = getOrderID(data);
            // Example payload: {"orderID":"A123","receipt":<purchase token>}.
            JSONObject receiptObj = new JSONObject();
            receiptObj.put("orderID", orderID); // 订单ID
            receiptObj.put("receipt", data.getPurchaseToken()); // 购买凭证
            String receiptStr = receiptObj.toString(); // json形式的订单信息
            Tool.sendLogToUnity(receiptStr);
            Tool.sendLogToUnity(receiptStr);
            // The purchase stays in purchaseMap after this, so restoreOrder can send it again
            // until deleteOrder removes it.
            Tool.verifyReceipt(receiptStr);
        } catch (Exception e) {
            Tool.sendLogToUnity("verifyReceipt json 异常" + e.getMessage());
        }
    }

    /**
     * 不抛异常
     */
    public void clearPurchase() {
        Tool.sendLogToUnity("注意：慎重操作！清除所有交易");
        // 拷贝一份
        List<Purchase> purchases = new ArrayList(purchaseMap.values());
        try {
            // An exception from one consume ends the loop, so later purchases are left unconsumed.
            for (int i = 0; i < purchases.size(); i++) {
                consumePurchase(purchases.get(i));
            }
        } catch (Exception e) {
            Tool.sendLogToUnity("清除所有交易时出现异常" + e.getMessage());
        }
    }

    public void consumePurchase(Purchase purchase) {
        // Consuming releases ownership so the product can be bought again; until then a new
        // purchase gets ITEM_ALREADY_OWNED.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The result is only logged; a purchase whose consume fails stays owned and shows up again
        // in the next restorePurchase query.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Tool.sendLogToUnity("消耗商品成功，订单ID：" + getOrderID(purchase));
            } else {
                Tool.sendLogToUnity("消耗商品失败，订单ID：" + getOrderID(purchase));
            }
        });
    }


    /**
     * 不抛异常
     */
    public void deleteOrder(String orderID) {
        if (purchaseMap.containsKey(orderID)) {
            Tool.sendLogToUnity("删除订单 订单orderID:：" + orderID);
            Purchase purchase = purchaseMap.get(orderID);
            String orderID2 = getOrderID(purchase);
            // The map key came from this same getter, so the IDs match for entries put by the
            // listener or restorePurchase.
            if (orderID2.equals(orderID)) {
                try {
                    consumePurchase(purchase);
                } catch (Exception e) {
                    Tool.sendLogToUnity("删除订单异常  msg：" + e.getMessage());
                }
            }
            // Removed from the cache even when the consume call throws or its async result fails.
            purchaseMap.remove(orderID);
        } else {
            Tool.sendLogToUnity("删除订单时没有找到订单 OrderId:" + orderID);
        }
    }

    public ProductDetails getProductDetails(String productID) {
        // productID为字符串，检查是否在已缓存的列表中
        for (int i = 0; i < productMsgList.size(); i++) {
            if (productMsgList.get(i).getProductId().equals(productID)) {
                Tool.sendLogToUnity("存在此商品" + productMsgList.get(i).getProductId());
                return productMsgList.get(i);
            }
        }
        Tool.sendLogToUnity("不存在此商品" + productID);
        return null;
    }


    public void initPurchase(String productIDs, Activity activity) {
        this.activity = activity;
        // Both values must be set before a purchase or restore, since initBillingClient builds
        // with this activity and getAllProductInfo splits this string.
        this.productIdListString = productIDs;

        // setup billing client, and query all products
        initBillingClient();
    }

    /**
     * 不抛异常
     * 匹配缓存中已有的商品信息，拉起谷歌支付框
     */
    public void purchase(String purchaseInfo) {
        // Only FEATURE_NOT_SUPPORTED is treated as an outdated store; every other code goes on to
        // the purchase.
        if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            Tool.sendTipToUnity("Please upgrade Google Play Store, otherwise you can't purchase");
            Tool.purchaseFailed(" GooglePlayStore版本过低，不支持新版支付API");
            return;
        }
        try {
            // Expects {"productID":"gem_1","orderID":"A123"}; a missing key throws JSONException,
            // which is only logged, and no purchaseFailed is sent.
            JSONObject jsonObject = new JSONObject(purchaseInfo);
            String productID = jsonObject.getString("productID");
            String orderID = jsonObject.getString("orderID");
            purchase(productID, orderID);
        } catch (Exception e) {
            Tool.sendLogToUnity("purchase 异常" + e.getMessage());
        }
    }


    private void purchase(String productID, String orderID) {
        if (!isBillingClientReady || !isProductInfoGained) {
            // Each request is queued even if the same one is already waiting, unlike restore
            // requests.
            pendingActionList.add(new PendingActionData(PendingActionData.ACTION_BUY, productID, orderID));
            // 构建BillingClient + 拉取商品信息
            if (!isBillingClientReady && !isBuildingBillingClient) {
                initBillingClient();
            }
            return;
        }
        // check if product id is valid
        ProductDetails productDetails = getProductDetails(productID);
        if (productDetails != null) {
            // 当正式调用支付窗口之前将之设置为true，当支付完成并接受到对应的状态返回后将之恢复成false

            GlobalVariable.isPurchasing = true;
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // 将查询出来的产品放入此设置以下单
                            .setProductDetails(productDetails)
                            .build()
            );

            // roleID and orderID travel with the purchase as account and profile identifiers;
            // getOrderID reads the profile one back in the listener, which ties each result to its
            // game order.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(GlobalVariable.roleID)
                    .setObfuscatedProfileId(orderID) // 使用OrderID作为 profileID 发起支付
                    .build();
            // 发起支付，回调初始化时设置过
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            // Unknown product IDs fail at once without being queued.
            Tool.purchaseFailed("不存在此商品：" + productID);
        }
    }

    public void restoreOrder(String orderID) {
        // Sends a cached purchase for verification again without asking the store; an ID known
        // only to the store needs restorePurchase to refill purchaseMap first.
        if (purchaseMap.containsKey(orderID)) {
            Tool.sendLogToUnity("继续处理订单 订单orderID:：" + orderID);
            Purchase purchase = purchaseMap.get(orderID);
            verifyReceipt(purchase);
        } else {
            Tool.purchaseFailed("没有找到订单对应的交易");
        }
    }

    /**
     * 恢复满充信息
     */
    public void restorePurchase() {
        // 检测BillingClient是否可用
        if (!isBillingClientReady) {
            // At most one restore request waits in the queue, however often this is called while
            // disconnected.
            boolean flag = true;
            // 检查等待队列中有无 恢复订单操作，没有就加入
            for (int i = 0; i < pendingActionList.size(); i++) {
                if (PendingActionData.ACTION_RESTORE_PURCHASE.equals(pendingActionList.get(i).actionName)) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                pendingActionList.add(new PendingActionData(PendingActionData.ACTION_RESTORE_PURCHASE));
            }
            // 未在构建中时，构建 BillingClient
            if (!isBuildingBillingClient) {
                initBillingClient();
            }
            return;
        }
        // Replaced before the async query, so deleteOrder and restoreOrder see an empty cache
        // until the callback fills it.
        purchaseMap = new HashMap<>(); // 缓存数据 清空

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params,(billingResult, purchases) -> {
            // Resumes the next queued action first, whatever the result code.
            resumePendingAction();

            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                StringBuilder orderIDStrBuilder = new StringBuilder();
                int size = purchases.size();
                for (int i = 0; i < size; i++) {
                    Purchase purchase = purchases.get(i);
                    String strTemp = getOrderID(purchase);
                    // Purchases with an unusable order ID are consumed rather than reported to the
                    // game.
                    if (strTemp.isEmpty() || strTemp.equals("0")) { // 这里过滤OrderId为空的交易（一般都是清理掉新版本中的对应旧版本交易）
                        Tool.sendLogToUnity("从交易中获取订单ID失败:" + purchase.getOrderId());
                        consumePurchase(purchase); // 执行消耗操作 防止旧版本中的记录残留
                    } else {
                        purchaseMap.put(strTemp, purchase);
                        // 将该个orderId加到合并字符串中，多个orderId使用","分割
                        if (orderIDStrBuilder.length() > 0) {
                            orderIDStrBuilder.append(",");
                        }
                        orderIDStrBuilder.append(strTemp);
                    }
                }
                // The count includes purchases consumed above.
                Tool.sendLogToUnity("查询未完成交易成功，数量：" + size);
                if (orderIDStrBuilder.length() > 0) {
                    // Example: IDs A1 and B2 give "A1,B2"; with none left, endRestorePurchase is
                    // sent instead.
                    Tool.checkUnFinishedOrders(orderIDStrBuilder.toString());
                } else {
                    Tool.endRestorePurchase();
                }

            } else {
                // After a failed query the game gets neither checkUnFinishedOrders nor
                // endRestorePurchase.
                Tool.sendLogToUnity("查询未完成交易失败，code：" + code);
            }
        });
    }
}
