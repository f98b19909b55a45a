/*
 * Drives purchase, restore, finish, delete and clear through UnityCallNative against
 * BillingClient, and reads Unity's answers back from the log with UnityHost.received. Every test
 * starts inside the game with products a, b and c queried and the log reset, so only the test's
 * own messages count. buy pays the next flow and idles the main looper so the purchase completes
 * before the next step.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Play Billing jobs once the game is entered and the store's products are in. The store stand-in
 * keeps purchases for the whole process, so each test leaves none unconsumed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Before
    public void enterGame() throws Exception {
        UnityHost.launch();
        // The product list a,b,c is queried here; idling delivers the posted connection and
        // product answers.
        UnityCallNative.enterGame("{\"roleID\":\"r1\",\"roleLevel\":1,\"roleName\":\"Hero\","
                + "\"serverID\":\"s1\",\"serverName\":\"First\",\"productIDList\":\"a,b,c\"}");
        UnityHost.idle();
        // Clears the product message and any other setup output from what received returns.
        ShadowLog.reset();
    }

    @After
    public void consumeAll() {
        // Restore and then clear, each idled so its consume answers land, so that no purchase is
        // left unconsumed in BillingClient's process-wide list.
        UnityCallNative.restorePurchase();
        UnityHost.idle();
        UnityCallNative.clearPurchase();
        UnityHost.idle();
    }

    @Test
    public void purchaseSendsReceiptWhenPaidAndFailsWhenUnpaidUnknownOrOwned() {
        // The three calls yield two messages: z, which the store does not sell, fails at once, and
        // one unpaid flow is cancelled only once the looper is idled. isPurchasing stays set until
        // that cancel is handled.
        UnityCallNative.purchase("{\"productID\":\"z\",\"orderID\":\"p0\"}");
        UnityCallNative.purchase("{\"productID\":\"a\"}");
        UnityCallNative.purchase("{\"productID\":\"a\",\"orderID\":\"p1\"}");
        assertTrue(GlobalVariable.isPurchasing);
        UnityHost.idle();
        assertFalse(GlobalVariable.isPurchasing);
        buy("a", "p2");

        List<String> received = UnityHost.received();
        assertEquals(3, received.size());
        assertEquals("PurchaseFailed : 不存在此商品：z", received.get(0));
        assertEquals("PurchaseFailed : {\"code\":1,\"message\":\"User canceled the purchase.\"}", received.get(1));
        // The receipt is the purchase token, a random 36-character UUID.
        assertTrue(received.get(2), received.get(2).matches("VerifyReceipt : \\{\"orderID\":\"p2\",\"receipt\":\"[0-9a-f-]{36}\"}"));

        ShadowLog.reset();
        // Buying a again while p2 is unconsumed gets code 7 from the store, and Unity is then told
        // p2 is still unfinished.
        buy("a", "p3");
        assertEquals(List.of("PurchaseFailed : {\"code\":7,\"message\":\"Item is already owned.\"}",
                "CheckUnFinishedOrders : p2"), UnityHost.received());
    }

    @Test
    public void restorePurchaseListsUnfinishedOrdersAndConsumesThoseWithoutOrderId() {
        // With an empty order id, restore consumes the purchase and lists no order, so only an
        // empty EndRestorePurchase arrives.
        buy("c", "");
        ShadowLog.reset();
        UnityCallNative.restorePurchase();
        UnityHost.idle();
        assertEquals(List.of("EndRestorePurchase : "), UnityHost.received());

        buy("a", "r1");
        buy("b", "r2");
        // An order id of 0 is handled like none: it is consumed and logged rather than listed.
        buy("c", "0");
        ShadowLog.reset();
        UnityCallNative.restorePurchase();
        UnityHost.idle();
        assertEquals(List.of("CheckUnFinishedOrders : r1,r2"), UnityHost.received());
        assertTrue(UnityHost.logged(GlobalConstant.TAG, "消耗商品成功，订单ID：0"));
    }

    @Test
    public void restoreOrderSendsTheCachedReceiptAgain() {
        buy("a", "s1");
        List<String> receipt = UnityHost.received();
        ShadowLog.reset();

        // The cached receipt for s1 is sent again with no looper turn needed; s2 was never bought,
        // so it fails.
        UnityCallNative.restoreOrder("s1");
        UnityCallNative.restoreOrder("s2");

        assertEquals(List.of(receipt.get(0), "PurchaseFailed : 没有找到订单对应的交易"), UnityHost.received());
    }

    @Test
    public void finishedAndDeletedOrdersAreConsumed() {
        buy("a", "f1");
        buy("b", "f2");
        ShadowLog.reset();

        // Finishing and deleting both consume without telling Unity anything; deleting an unknown
        // order is only logged.
        UnityCallNative.finishOrder("f1");
        UnityCallNative.deleteOrder("f2");
        UnityCallNative.deleteOrder("f3");
        UnityHost.idle();
        assertEquals(List.of(), UnityHost.received());
        assertTrue(UnityHost.logged(GlobalConstant.TAG, "删除订单时没有找到订单 OrderId:f3"));

        // The empty restore shows the store holds neither f1 nor f2 any more.
        UnityCallNative.restorePurchase();
        UnityHost.idle();
        assertEquals(List.of("EndRestorePurchase : "), UnityHost.received());
    }

    @Test
    public void clearPurchaseConsumesEveryCachedPurchase() {
        buy("a", "c1");
        buy("b", "c2");
        ShadowLog.reset();

        UnityCallNative.clearPurchase();
        UnityHost.idle();
        // An empty restore afterwards shows both purchases were consumed in the store.
        UnityCallNative.restorePurchase();
        UnityHost.idle();

        assertEquals(List.of("EndRestorePurchase : "), UnityHost.received());
    }

    private static void buy(String productID, String orderID) {
        BillingClient.payNextFlow();
        UnityCallNative.purchase("{\"productID\":\"" + productID + "\",\"orderID\":\"" + orderID + "\"}");
        UnityHost.idle();
    }
}
