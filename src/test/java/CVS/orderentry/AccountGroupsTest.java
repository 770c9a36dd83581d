package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.order.AccountScope;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup;
import CVS.orderentry2.AccountGroup2;
import CVS.r.order.ScopeKey;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Account groups on the stand-in's paper account. The demo account lacks the groups' grant, so the
 * test begins behind it: the feature is set in the client's provisioning (the stand-in's grants stay).
 */
class AccountGroupsTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), -9223372036854775744L);  // account groups
        grant.invoke(Provisioning.getInstance(), 3458764513820540960L);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void aNewGroupIsListedWithTheAccounts() {
        LinkedHashMap weights = new LinkedHashMap();
        weights.put(account.getDescriptor(), 2);
        ScopeKey id = new ScopeKey(TradingMode.PAPER, AccountScope.CUSTOM, AccountType.CUSTOM.getPrefix() + "TWO");
        OrderEntryAPI.getInstance().addCustomAccountGroup(new AccountGroup(true, id, AccountType.CUSTOM, weights), TradingMode.PAPER);
        // as the Account Groups window's Ok adds a group made in its New Group dialog
        AccountGroup2 group = (AccountGroup2) paper.getAccountsManager().getAccountsOfTypes(null, AccountType.CUSTOM).get(0);
        assertTrue(OrderEntryAPI.getInstance().getCurrentOrders(TradingMode.PAPER).indexOf(group) >= 0, "the Account list's accounts");
        assertEquals(1, group.getAccountList().size());
        assertEquals(2, group.getQuantity(account));
        assertTrue(group.canTrade());
    }
}
