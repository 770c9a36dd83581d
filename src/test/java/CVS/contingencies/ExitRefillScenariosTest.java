package CVS.contingencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.LogTextPane;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contract.ContractFactory;
import CVS.lmt.attach.ReversedAttachScenario;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderflow.tests.AttachReplacedThenFillTwiceTest;
import CVS.q.u.J.a.a.position.AttachFillTwiceScenario;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exit scenarios of Test Contingency Scenarios in which the entry fills again after an exit was
 * partly filled, run as its dialog runs them on the stand-in's paper account (behind the
 * contingent-orders grants, set in the client's provisioning as the other scenario tests do).
 */
class ExitRefillScenariosTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\" adminPort=\"" + ProgramOnStandIn.server.getPaperAdminPort()
                + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        assertNull(api.getPaperBook().getStatus());
        OrderEntryController.getInstance().setAccount((AccountDescription) paper.getAccounts().get(0), TradingMode.PAPER);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);
        OrderSlotRegistry.getInstance().setSlot(ContractFactory.getInstance().findContract("ESH27"), 0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static void run(TestTask scenario) {
        LogTextPane log = new LogTextPane();
        scenario.run(new TestLogger(log));
        assertEquals("passed", scenario.getResultMessage(), log.getText());
    }

    /** Profitable Exit, LMT F: the entry fills again after the exit was partly filled; the exit is replaced to take the new fill. */
    @Test
    void aPartlyFilledExitIsReplacedToTakeTheEntrysNextFill() {
        run(new AttachFillTwiceScenario());
    }

    /** Scale-out, LMT F: a fill of the placed orders fills what is left of a partly filled level, then goes on to the next level. */
    @Test
    void aFillOfThePlacedOrdersTakesWhatIsLeftOfAPartlyFilledOne() {
        run(new AttachReplacedThenFillTwiceTest());
    }

    /** OCO Split Bracket Exit, LMT O: once the stop's fills cover what the entry filled, the working profitable exits are canceled. */
    @Test
    void anExitLeftWithNothingToCoverIsCanceled() {
        run(new ReversedAttachScenario());
    }
}
