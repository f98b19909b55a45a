/*
 * Checks the first enterGame of a process. The role fields land in GlobalVariable at once. After
 * the looper runs, the product answer for the listed ids reaches Unity ahead of the outcome of a
 * purchase that was made while the products were still loading.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The first enterGame of a process: the billing client connects and the products come in once.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterGameTest {
    @Test
    public void enterGameRecordsRoleAndSendsSoldProductsThenRunsTheWaitingPurchase() throws Exception {
        UnityHost.launch();

        UnityCallNative.enterGame("{\"roleID\":\"r7\",\"roleLevel\":12,\"roleName\":\"Hero\","
                + "\"serverID\":\"s2\",\"serverName\":\"Second\",\"productIDList\":\"a,b,z\"}");
        // Made before the products are in, so nothing is sent and isPurchasing stays false until
        // the looper is idled.
        UnityCallNative.purchase("{\"productID\":\"b\",\"orderID\":\"o1\"}");

        assertEquals("r7", GlobalVariable.roleID);
        assertEquals(12, GlobalVariable.roleLevel);
        assertEquals("Hero", GlobalVariable.roleName);
        assertEquals("s2", GlobalVariable.serverID);
        assertEquals("Second", GlobalVariable.serverName);
        assertFalse(GlobalVariable.isPurchasing);
        assertEquals(List.of(), UnityHost.received());
        UnityHost.idle();
        // z is left out because the store does not sell it. The waiting purchase of b, unpaid, is
        // cancelled only after the product list is sent.
        assertEquals(List.of("AddUserCurrencyInfo : [{\"productId\":\"a\",\"priceCurrencyCode\":\"USD\",\"price\":1.99},"
                        + "{\"productId\":\"b\",\"priceCurrencyCode\":\"EUR\",\"price\":4.99}]",
                "PurchaseFailed : {\"code\":1,\"message\":\"User canceled the purchase.\"}"), UnityHost.received());
    }

    @Test
    public void enterGameWithoutProductListOnlyLogs() throws Exception {
        UnityHost.launch();

        // Without productIDList the role is still stored, but reading the JSON fails and is only
        // logged, so Unity gets nothing.
        UnityCallNative.enterGame("{\"roleID\":\"r8\",\"roleLevel\":3,\"roleName\":\"Mage\",\"serverID\":\"s1\",\"serverName\":\"First\"}");
        UnityHost.idle();

        assertEquals("r8", GlobalVariable.roleID);
        assertEquals(List.of(), UnityHost.received());
        assertTrue(UnityHost.logged(GlobalConstant.TAG, "enterGame json解析 异常"));
    }
}
