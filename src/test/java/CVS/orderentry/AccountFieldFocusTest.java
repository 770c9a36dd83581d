package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The toolbar's Account field after a login: the controller's account is selected before the
 * account list comes, then the list comes; when the field then loses focus, it keeps the paper account.
 */
class AccountFieldFocusTest {

    @TempDir
    static Path workingFolder;

    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        Account paper = OrderEntryAPI.createInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theFieldKeepsTheAccountWhenItLosesFocus() throws Exception {
        AccountsComboBox[] combo = new AccountsComboBox[1];
        SwingUtilities.invokeAndWait(() -> {
            combo[0] = new AccountsComboBox("Accounts Combo");
            combo[0].setSelectedItem(account);  // as SelectAccountTask does when the controller names the account
            combo[0].setAccountsWithMode(OrderEntryAPI.getInstance().getCurrentOrders(TradingMode.PAPER), account,
                    DisplayMode.TRADING_OR_CARE_OR_VIEW);  // as AccountComboRefresh lists the accounts
            // focus lost: the combo's UI commits the editor's item
            combo[0].actionPerformed(new ActionEvent(combo[0].getEditor(), 0, ""));
        });
        assertSame(account, combo[0].getSelectedItem());
    }
}
