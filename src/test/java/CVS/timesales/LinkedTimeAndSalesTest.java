package CVS.timesales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.VersionType;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import load.descriptors.ContractLoadDescriptor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the Time & Sales grant and limit: a Time & Sales window handed a contract by its frame
 * group (as the group's DetachTask registers it) streams, and shows a trade the stand-in pushes.
 */
class LinkedTimeAndSalesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 1152921504606848000L);
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        setLimit.invoke(Provisioning.getInstance(), 20, 10);
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void linkedWindowStreamsAndShowsAPushedTrade() throws Exception {
        // built as the program started without -console builds it (a console build gives its editors no font)
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
        TimeAndSalesPane[] pane = new TimeAndSalesPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new TimeAndSalesPane(new ResourceDescriptor("Time & Sales_0", "Time & Sales"),
                    CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(800, 500);
            window.setVisible(true);
        });
        pane[0].register(new ContractLoadDescriptor(ContractFactory.getInstance().findContract("ESH27")));
        TradesTableData trades = pane[0].getContent().getTableModel().getDataSource();
        for (int i = 0; i < 200 && trades.getTotalRows() == 0; i++) {
            Thread.sleep(100);
        }
        int loaded = trades.getTotalRows();
        assertTrue(loaded > 0, "no trades loaded");

        // a trade a second or more after the load (the stand-in stamps trades to the second)
        Thread.sleep(1500);
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6126.00);
        for (int i = 0; i < 200 && trades.getTotalRows() == loaded; i++) {
            Thread.sleep(100);
        }
        assertTrue(trades.getTotalRows() > loaded, "no new trade after " + loaded);
    }

    @Test
    void timeRangeShowsTheStartAndEndItIsGiven() throws Exception {
        // as TimeSalesPane sets it after a load: the session, then the query's start and end
        long[] shown = new long[2];
        SwingUtilities.invokeAndWait(() -> {
            FromToEditorPanel range = new FromToEditorPanel();
            long session = 1800000000000L;
            range.setRange(session, session + 3600000L);
            range.setFromMillis(session + 600000L);
            range.setToMillis(session + 3000000L);
            shown[0] = range.getFromTime().getMillis();
            shown[1] = range.getToTime().getMillis();
        });
        assertEquals(2400000L, shown[1] - shown[0], "from and to should lie 40 minutes apart");
    }

    @Test
    void queryButtonComesBackAfterAContractTextThatDoesNotParse() throws Exception {
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
        Field button = TimeSalesPane.class.getDeclaredField("queryButton");
        button.setAccessible(true);
        boolean[] enabled = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            TimeSalesPane content = new TimeAndSalesPane(new ResourceDescriptor("Time & Sales_1", "Time & Sales"),
                    CVSModulesFactory.getInstance()).getContent();
            content.contractField.setText("NO SUCH CONTRACT");
            content.loadTrades(false);
            try {
                enabled[0] = ((Component) button.get(content)).isEnabled();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(enabled[0], "the query button stays disabled");
    }

    @Test
    void oldestFirstKeepsATradeThatArrivesBeforeAnyTradeIsLoaded() {
        TradesPaneModel model = new TradesPaneModel();
        model.setOrder(TradeSortOrder.OldestTradesFirst);
        Trade trade = new Trade();
        model.pendingTrades.add(trade);
        model.applyPending();
        int shown = 0;
        for (Object each : model.trades) {
            assertSame(trade, each);
            shown++;
        }
        assertEquals(1, shown);
    }
}
