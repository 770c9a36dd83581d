package CVS.contingencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.LogTextPane;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.attachscenarios.StopAttachPartialFillScenario;
import CVS.contract.ContractFactory;
import CVS.icebergtests.IcebergCancelReplaceThirdOrder;
import CVS.icebergtests.SaveLoadTest;
import CVS.lmt.attach.SaveLoadReplacedFillScenario;
import CVS.lmt.attach.SaveLoadSplitScenario;
import CVS.lmt.attach.SplitReplaceLoadScenario;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.J.a.a.contingency.CancelContingency;
import CVS.q.u.J.a.a.increment.IncrementLastQtyEqualScenario;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scenarios of Test Contingency Scenarios (Iceberg, and of the exit and entry groups), run as its dialog runs them, on the stand-in's
 * paper account picked as the current account, with the admin session filling the slices. The demo
 * account lacks the contingent-orders grant, so the test begins behind it (set in the client's
 * provisioning, as a login that had it would leave it).
 */
class IcebergScenariosTest {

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
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(api.getPaperBook().getStatus());
        OrderEntryController.getInstance().setAccount((AccountDescription) paper.getAccounts().get(0), TradingMode.PAPER);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);  // the user's own setting
        // Contract A of the dialog
        OrderSlotRegistry.getInstance().setSlot(ContractFactory.getInstance().findContract("CLG27"), 0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    /** Runs the scenario as the dialog's Test Scenario does, its log in a pane of its own. */
    private static void run(TestTask scenario) {
        LogTextPane log = new LogTextPane();
        scenario.run(new TestLogger(log));
        assertEquals("passed", scenario.getResultMessage(), log.getText());
    }

    /** H: saved with its second slice working, then loaded: the loaded iceberg works that slice on. */
    @Test
    void anIcebergSavedAndLoadedWorksItsSliceOn() {
        run(new SaveLoadTest());
    }

    /** L: its third slice's quantity replaced: the iceberg follows the replacing order. */
    @Test
    void anIcebergFollowsItsReplacedSlice() {
        run(new IcebergCancelReplaceThirdOrder());
    }

    /** OCO Split Bracket Exit, LMT K: saved with its split exits working, they stay working to be filled, then loaded. */
    @Test
    void aSplitBracketExitSavedLeavesItsExitsWorking() {
        run(new SaveLoadReplacedFillScenario());
    }

    /** OCO Split Bracket Exit, LMT Q: a split exit replaced while saved; the loaded one follows the replacing order (a new order id). */
    @Test
    void aLoadedSplitBracketExitFollowsItsExitReplacedWhileSaved() {
        run(new SaveLoadSplitScenario());
    }

    /** OCO Split Bracket Exit, POS G: attached to a position (its fill), the exits are placed at the fill's price; saved, replaced, loaded. */
    @Test
    void aSplitBracketExitAttachesToAPosition() {
        run(new SplitReplaceLoadScenario());
    }

    /** OCO Stop Loss or Profitable Exit, STOP A: on a stop entry the profitable exit works at once, the stop waits for the entry's fills. */
    @Test
    void aStopEntrysProfitableExitWorksAtOnce() {
        run(new StopAttachPartialFillScenario());
    }

    /** OCO Stop Loss or Profitable Entry, B: created, both of its orders work; canceling one deletes it. */
    @Test
    void anOcoEntryPlacesBothOrders() {
        run(new CancelContingency());
    }

    /** Scale-in, Increment A: each level's fill counts as the scale-in's filled quantity. */
    @Test
    void aScaleInCountsItsLevelsFills() {
        run(new IncrementLastQtyEqualScenario());
    }
}
