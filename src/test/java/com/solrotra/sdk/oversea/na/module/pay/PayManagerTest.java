/*
 * Robolectric tests of the pay flow against the local AccountServer, with StoreBilling.setPaying
 * deciding whether a purchase goes through. An unpaid purchase answers 5003, and a paid one is
 * posted to pay/verify with its order and currency. A verify that gets no answer leaves the
 * purchase in preferences, and it is sent again at the next login. Error codes 5002, 5004 and 5005
 * are also checked. Outcomes are read through answered(message) counts and the argument given to
 * Lua function id 9.
 */
package com.solrotra.sdk.oversea.na.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.na.core.SDKCore;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.billing.StoreBilling;
import standin.server.AccountServer;
import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest extends AppTestBase {

    @After
    public void billingAsItComes() {
        // Resets billing to not paying after each test, so one test's setting does not carry into
        // the next.
        StoreBilling.setPaying(false);
    }

    /** Lua's pay call, its pay function id set. */
    private static void pay(AppActivity activity, String extraData) {
        // Id 9 is the Lua function whose argument the tests read back through luaArg(9).
        AppActivity.luaPayCallbackFunctionID = 9;
        activity.getRastarSDK().pay("4.99", "order1", "gem", extraData, "r1", "role", "10", "s1", "zone");
    }

    private static String kept() {
        // Purchases whose verify got no answer are kept as JSON text under unverified_purchases;
        // the default "[]" means none.
        return SDKCore.getInstance().getPreferences().getString("unverified_purchases", "[]");
    }

    @Test
    public void notPaidAnswers5003() {
        pay(launchLoggedIn(), "{}");
        waitFor("5003", () -> answered("Do sdk pay cancel.") == 1);
        // Lua gets "1" on failure and "0" on success.
        waitFor("Lua told of the failure", () -> "1".equals(luaArg(9)));
        // An unpaid purchase never reaches verification.
        assertTrue(server.received("pay/verify").isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedWithTheOrder() {
        AppActivity activity = launchLoggedIn();
        StoreBilling.setPaying(true);
        pay(activity, "{}");
        waitFor("Lua told of the success", () -> "0".equals(luaArg(9)));
        Map<String, String> order = server.received("pay/verify").get(0);
        assertEquals("order1", order.get("order_id"));
        assertEquals("4.99", order.get("money"));
        // With extraData {} the currency is TWD; a currency key in extraData overrides it, as the
        // second pay shows.
        assertEquals("TWD", order.get("currency"));
        assertEquals("r1", order.get("role_id"));
        assertEquals("s1", order.get("server_id"));
        assertEquals(SDKCore.getInstance().getAccountInfo().getAccessToken(), order.get("access_token"));
        // purchase_token comes from the billing side and must not be empty.
        assertFalse(order.get("purchase_token").isEmpty());

        pay(activity, "{\"currency\":\"USD\"}");
        waitFor("second 5001", () -> answered("Do sdk pay success.") == 2);
        assertEquals("USD", server.received("pay/verify").get(1).get("currency"));
    }

    @Test
    public void unansweredPurchaseIsKeptAndResentAtTheNextLogin() {
        AppActivity activity = launchLoggedIn();
        StoreBilling.setPaying(true);
        String apiUrl = SDKCore.getInstance().config.apiUrl;
        // Starting and then stopping a server yields a port nothing listens on, so the verify post
        // cannot connect.
        AccountServer dead = AccountServer.start(0);
        dead.stop();
        SDKCore.getInstance().config.apiUrl = "http://127.0.0.1:" + dead.getPort() + "/";
        pay(activity, "{}");
        // 5007 follows the failed delivery, and the purchase is then kept.
        waitFor("5007", () -> answered("Do sdk pay notify delivery fail.") == 1);
        assertTrue(kept().contains("order1"));

        SDKCore.getInstance().config.apiUrl = apiUrl;
        // With the URL restored, logging in again resends the kept purchase, and the entry is
        // removed once it is accepted.
        activity.getRastarSDK().login();
        waitFor("kept purchase accepted and dropped", () -> !kept().contains("order1"));
        Map<String, String> resent = server.received("pay/verify").get(0);
        assertEquals("order1", resent.get("order_id"));
        // The resend carries the current access token.
        assertEquals(SDKCore.getInstance().getAccountInfo().getAccessToken(), resent.get("access_token"));
    }

    @Test
    public void errorPaths() {
        // not logged in -> 5002, Lua gets "1"
        AppActivity activity = launch();
        pay(activity, "{}");
        waitFor("5002", () -> answered("Do sdk pay fail.") == 1 && "1".equals(luaArg(9)));

        // a second pay while one runs -> 5004; the first still answers (5003)
        activity = launchLoggedIn();
        pay(activity, "{}");
        // The second call comes while the first is still running and is refused with 5004; since
        // billing is not paying, the first ends with 5003.
        pay(activity, "{}");
        waitFor("5004 then 5003", () -> answered("Do sdk pay busy.") == 1 && answered("Do sdk pay cancel.") == 1);

        // the server refuses the purchase (it never issued this access token) -> 5005
        AccountServer other = AccountServer.start(0);
        try {
            SDKCore.getInstance().config.apiUrl = "http://127.0.0.1:" + other.getPort() + "/";
            StoreBilling.setPaying(true);
            pay(activity, "{}");
            waitFor("5005", () -> answered("Do sdk pay verify fail.") == 1);
            // The verify reaches only the other server; the main server sees none.
            assertEquals(1, other.received("pay/verify").size());
            assertTrue(server.received("pay/verify").isEmpty());
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            other.stop();
        }
    }
}
