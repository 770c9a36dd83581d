package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quote tools of the test menu (devel and test builds; the test runs what the menu items run):
 * the updates simulator, the quotes updates table, and the front-month lookup of the mass price
 * report.
 */
class QuoteTestToolsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static Contract contract(String symbol) {
        return ContractFactory.getInstance().findContract(symbol);
    }

    /**
     * Test Simulator Window: Start feeds the server's quotes provider with simulated updates (all
     * contracts, the last moved by one tick each cycle), Stop hands the quotes back to the server.
     * (Its number editors take no text in the console build, so the test gives the provider the
     * panel's defaults as Start does.)
     */
    @Test
    void simulatorFeedMovesTheLastAndStopHandsBackTheServersPrices() throws Exception {
        QuoteModel quote = new QuoteSession("test", BidAskMode.TOP_BID_ASK).getQuote(contract("ESH27"));
        for (int i = 0; i < 100 && quote.getValueFor("ls") != 6125.25; i++) {
            Thread.sleep(50);
        }
        UpdatesSimulatorPanel[] panel = new UpdatesSimulatorPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new UpdatesSimulatorPanel());
        DataSetAccess provider = ServiceLocator.getInstance().getQuoteHandler().getContracts().getDataSourceProvider(DataSource2.SERVER);
        // BD and AK weights 0, LS weight 1, 1 tick of change, 10 ms between cycles
        ((CommodityQuotesProvider) provider).setFeed(new ContractParams(panel[0], null, 0, 0, 1, 1, 10));
        Set<Double> seen = new TreeSet<>();
        for (int i = 0; i < 800 && !(seen.contains(6125.00) && seen.contains(6125.25)); i++) {  // each cycle may be late under load
            seen.add(quote.getValueFor("ls"));
            Thread.sleep(25);
        }
        ((CommodityQuotesProvider) provider).clearFeed();
        assertTrue(seen.contains(6125.00) && seen.contains(6125.25), seen.toString());
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6130.50);
        for (int i = 0; i < 400 && quote.getValueFor("ls") != 6130.50; i++) {
            Thread.sleep(50);
        }
        assertEquals(6130.50, quote.getValueFor("ls"));
    }

    /** Test Quotes Updates: the contract's first row shows its volume and open interest as numbers. */
    @Test
    void quotesUpdatesRowShowsVolumeAndOpenInterest() throws Exception {
        CommodityUpdateTestPanel[] panel = new CommodityUpdateTestPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new CommodityUpdateTestPanel();
            panel[0].setContract(contract("NQH27"));
        });
        assertEquals("512004", panel[0].updateTable.getValueAt(0, 17));
        assertEquals("265890", panel[0].updateTable.getValueAt(0, 18));
    }

    /** Test Quotes Updates: the command line stays one line high in its scroll pane when the window is tall. */
    @Test
    void quotesUpdatesCommandLineKeepsItsHeight() throws Exception {
        int[] height = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            CommodityUpdateTestPanel panel = new CommodityUpdateTestPanel();
            panel.setSize(600, 1000);
            layOut(panel);
            try {
                Field commandText = CommodityUpdateTestPanel.class.getDeclaredField("commandText");
                commandText.setAccessible(true);
                height[0] = ((Component) commandText.get(panel)).getHeight();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(height[0] > 0 && height[0] <= 20, "height " + height[0]);
    }

    private static void layOut(Container container) {
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                layOut((Container) child);
            }
        }
    }

    /** Mass Price Report: each product's front month is looked up on the server; one with no such month is left out. */
    @Test
    void frontMonthsMapOntoTheListedMonths() {
        ObjectList frontMonths = new ObjectList();
        frontMonths.add(contract("ZC1-"));
        frontMonths.add(contract("NQ2-"));
        Hashtable<Contract, Contract> listed = ServerAPI.getInstance().getContractsHandler().lookupContracts(frontMonths.getView());
        assertEquals("ZCH27", String.valueOf(listed.get(contract("ZC1-"))));
        assertFalse(listed.containsKey(contract("NQ2-")));
    }
}
