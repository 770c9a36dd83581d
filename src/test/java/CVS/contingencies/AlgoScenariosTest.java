package CVS.contingencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.LogTextPane;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contingency.ContainerInterrogator;
import CVS.contingency.OrderContingency;
import CVS.contingency.TimeSelectionType;
import CVS.contingency.VwapResult;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeOffsets;
import CVS.order.Side;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;
import app.scenario.twap.StandardTwapScenario;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The algo groups of Test Contingency Scenarios (TWAP), run as its dialog runs them on the
 * stand-in's paper account picked as the current account. The demo account lacks the
 * contingent-orders grant, so the test begins behind it (set in the client's provisioning, as a
 * login that had it would leave it).
 */
class AlgoScenariosTest {

    @TempDir
    static Path workingFolder;

    private static AccountDescription account;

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
        account = (AccountDescription) paper.getAccounts().get(0);
        OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        grant.invoke(Provisioning.getInstance(), -6917529027641081855L);  // the CME market's automated orders (a VWAP asks the user without it)
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);  // the user's own setting
        OrderSlotRegistry.getInstance().setSlot(ContractFactory.getInstance().findContract("ESH27"), 0);  // Contract A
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

    /** TWAP A: each chunk's fill, a position entry told from others by its order's key, counts as the TWAP's filled quantity. */
    @Test
    void aTwapCountsItsChunksFills() {
        run(new StandardTwapScenario());
    }

    /** VWAP: its first chunk (the tickets as a saved VWAP holds them) is placed and fills; the fill counts as the VWAP's filled quantity. */
    @Test
    void aVwapCountsItsChunksFills() throws Exception {
        Contract contract = ContractFactory.getInstance().findContract("ESH27");
        VolumeWeightedOrder vwap = new VolumeWeightedOrder();
        vwap.setAccount(account.getDescriptor());
        vwap.setBuySell(Side.BUY);
        vwap.setContract(contract);
        vwap.setTotalQuantity(5);
        vwap.setStartTimestamp(TimeOffsets.removeContractOffset(System.currentTimeMillis() + 1000, contract));
        vwap.setDuration(120 * 1000);
        vwap.setDelayTime(60000L);
        vwap.setTimeSelectionType(TimeSelectionType.DURATION_TIME);
        vwap.recalculate();
        XmlNode result = new XmlNode("vwap_result");
        result.setAttribute("success", "true");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            XmlNode ticket = new XmlNode("ticket");
            ticket.setAttribute("index", String.valueOf(i));
            ticket.setAttribute("qty", String.valueOf(3 - i));
            ticket.setAttribute("gmtTime", String.valueOf(now + 1000 + i * 60000));
            result.addChild(ticket);
        }
        vwap.setOrderList(VwapResult.fromXml(result, vwap));
        OrderContingency item = new ContingencyController(new TestLogger(new LogTextPane())).createContingency(account, vwap);
        int filled = 0;
        for (int i = 0; i < 300 && filled == 0; i++) {
            Thread.sleep(100);
            filled = new ContainerInterrogator(item).getExitFilledQuantity();
        }
        assertEquals(3, filled);
    }
}
