package CVS.contingencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.LogTextPane;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.TriggerOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orders.lmt.scenarios.LmtReplacePartialFillQuantityTest;
import CVS.scenarios.contingency.TrailingStopScenarioBase;
import app.scenarios.replace.ContingencyChaseScenario;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scenarios of Test Contingency Scenarios that replace orders (a partly filled one, a trailing
 * order's own), run as its dialog runs them on the stand-in's paper account, behind the
 * contingency and gated markets' grants the demo account lacks.
 */
class ReplaceAndTrailingScenariosTest {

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
        for (long gatedMarket : new long[] {-6917529027641081855L, -6917529027641081854L, -6917529027641081848L, -6917529027641081852L}) {
            grant.invoke(Provisioning.getInstance(), gatedMarket);  // the trailing types work unattended on these markets
        }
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

    /**
     * Stop Loss Exit, LMT P: the entry (20, 2 filled) replaced to 13 left open is 15 in all, and the
     * exit follows it to 13.
     */
    @Test
    void aPartlyFilledEntryReplacedToAnOpenQuantityKeepsItsFills() {
        run(new LmtReplacePartialFillQuantityTest());
    }

    /**
     * Trailing Limit Entry, M: once the market reaches the chase price the trailing limit replaces
     * its order to follow it (the engine's own replace of a working order).
     */
    @Test
    void aChasingTrailingLimitReplacesItsOrder() {
        run(new ContingencyChaseScenario());
    }

    /**
     * Trailing Stop: a stop one tick from the market, edited ten ticks away, is replaced to the
     * edited price (the trailing trigger is 2 ticks; an edit passes it).
     */
    @Test
    void anEditedStopNearTheMarketIsReplacedToTheEditedPrice() {
        run(new TrailingStopScenarioBase("an edited stop near the market") {
            @Override
            protected void execute(ContingencyController controller, TestLogger logger) {
                AccountDescription account = loadAccount(controller, logger);
                Contract es = loadContract("ESH27", controller, logger);
                PricesController prices = loadPricesController(Side.BUY, es, controller, logger);
                prices.sendPending();
                double last = prices.createSnapshot().getLast();
                TriggerOrder stop = createStopDescriptor(account, Side.BUY, 1, es, last + es.getTickSize(), last);
                OrderContingency contingency = createContingency(account, stop, controller, logger);
                CVSOrder placed = waitForFirstOrder(contingency, controller, logger);
                stop.setPrice(last + 10 * es.getTickSize());
                contingency.applyEdit(stop);
                for (int i = 0; i < 10 && placed != null && placed.getPrice() != last + 10 * es.getTickSize(); i++) {
                    pause();
                    placed = waitForFirstOrder(contingency, controller, logger);
                }
                if (placed == null || placed.getPrice() != last + 10 * es.getTickSize()) {
                    fail("stop not replaced: " + placed);
                } else {
                    succeed("passed");
                }
            }
        });
    }
}
