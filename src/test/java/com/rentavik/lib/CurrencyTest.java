/*
 * Tests the virtual-currency balance kept per publisher on the currency server. One test makes
 * every currency host unreachable to leave an update unsent. It then re-initializes the manager,
 * as a new run would, and checks that the kept update is sent before the next one. The other test
 * checks when a balance is refused.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rentavik.lib.currency.CurrencyManager;
import com.rentavik.lib.util.Constants;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** A publisher's virtual-currency balance on the currency server. */
public class CurrencyTest extends AdTestBase {

    /** Updates reach the balance; one that could not be sent is kept, across runs, and sent once before the next. */
    @Test
    public void updatesReachBalanceAndUnsentOneIsSentBeforeNext() throws Exception {
        CurrencyManager.initManager(mActivity);
        // The balance of pub-a starts at 0 here, so adding 5 returns 5.
        assertEquals(5.0, CurrencyManager.updateBalance("pub-a", 5), 0);
        assertEquals(5.0, CurrencyManager.getBalance("pub-a"), 0);

        String[] live = {Constants.CURRENCY_PRIMARY_HOST, Constants.CURRENCY_SECONDARY_HOST1,
                Constants.CURRENCY_SECONDARY_HOST2, Constants.CURRENCY_SECONDARY_HOST3};
        try {
            // All four currency hosts get the DEAD address, and the host providers are rebuilt so
            // they read these values.
            Constants.CURRENCY_PRIMARY_HOST = Constants.CURRENCY_SECONDARY_HOST1 = NetworkTest.DEAD;
            Constants.CURRENCY_SECONDARY_HOST2 = Constants.CURRENCY_SECONDARY_HOST3 = NetworkTest.DEAD;
            NetworkTest.freshHostProviders(mActivity);
            // An update that could not be sent returns null.
            assertNull(CurrencyManager.updateBalance("pub-a", 2));
        } finally {
            Constants.CURRENCY_PRIMARY_HOST = live[0];
            Constants.CURRENCY_SECONDARY_HOST1 = live[1];
            Constants.CURRENCY_SECONDARY_HOST2 = live[2];
            Constants.CURRENCY_SECONDARY_HOST3 = live[3];
            NetworkTest.freshHostProviders(mActivity);
        }
        // Re-initializing stands for a new run, which must load the kept update.
        CurrencyManager.initManager(mActivity);
        // 5 + 2 + 3 = 10, so the kept 2 reached the server before this 3.
        assertEquals(10.0, CurrencyManager.updateBalance("pub-a", 3), 0);
        assertEquals(11.0, CurrencyManager.updateBalance("pub-a", 1), 0);
        List<String> sent = requests("POST /currency/command").stream().filter(r -> r.contains("UpdateAccountBalance"))
                .map(r -> r.replaceAll(".*\"Amount\":([0-9.]+).*", "$1")).collect(Collectors.toList());
        // The order 5, 2, 3, 1, with 2 appearing once, shows the unsent update went out exactly
        // once and before the next.
        assertEquals(List.of("5.0", "2.0", "3.0", "1.0"), sent);
    }

    /** The rules: no balance uninitialized or offline; a null publisher is refused. */
    @Test
    public void balanceRules() throws Exception {
        // A null transaction manager counts as uninitialized.
        CurrencyManager.setTransactionManager(null);
        assertNull(CurrencyManager.getBalance("pub-b"));

        CurrencyManager.initManager(mActivity);
        setOnline(false);
        assertNull(CurrencyManager.getBalance("pub-b"));
        // Offline, no command reaches the server.
        assertTrue(requests("POST /currency/command").isEmpty());

        setOnline(true);
        // A null publisher is refused with InvalidRequestData before anything is sent.
        assertThrows(CurrencyManager.InvalidRequestData.class, () -> CurrencyManager.getBalance(null));
        assertThrows(CurrencyManager.InvalidRequestData.class, () -> CurrencyManager.updateBalance(null, 1));
        assertTrue(requests("POST /currency/command").isEmpty());
    }
}
