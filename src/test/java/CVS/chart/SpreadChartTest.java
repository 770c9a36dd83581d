package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A spread chart, behind the chart grants the demo account lacks: NQH27-ESH27 loads as
 * the New Spread Chart dialog's task loads it, and its window offers its alarm items as other
 * charts' windows do; with the paper account connected, its New Conditional Order makes an order
 * that is listed and triggers on the spread's price.
 */
class SpreadChartTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ChartToolsTest.loginWithPaper(workingFolder);
        CVS.ProductConfig.setVersionType(CVS.VersionType.VERSION_TYPE_UNKNOWN);  // a console build offers no conditional orders
        ChartToolsTest.grantCharts();
    }

    @AfterAll
    static void stop() throws Exception {
        CVS.orderentry.OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void aSpreadChartLoadsAndOffersItsAlarmItems() throws Exception {
        SpreadChartPanel[] frame = new SpreadChartPanel[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SpreadChartPanel(new ResourceDescriptor("Spread Charts_0", "Spread Charts"),
                CVSModulesFactory.getInstance()));
        // as SpreadLoadTask loads the dialog's spread, off the Swing thread
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("NQH27-ESH27", "day", 1, null), new DataSource2(), true, true);
        assertTrue(frame[0].chartPane.getDataProvider() instanceof SpreadChart);
        for (String item : new String[] {"New Alarm", "Chart Alarms"}) {
            assertTrue(frame[0].getActionModel().isActionEnabled(item), item);
        }
    }

    /** The spread's New Chart dialog opens with the look-back limit that the loaded spread has, not the type's default. */
    @Test
    void theSpreadDialogShowsTheLoadedSpreadsLookBackLimit() throws Exception {
        SpreadChartPanel[] frame = new SpreadChartPanel[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SpreadChartPanel(new ResourceDescriptor("Spread Charts_3", "Spread Charts"),
                CVSModulesFactory.getInstance()));
        // 3 days where a 5-minute spread defaults to 5
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("NQH27-ESH27", "intraday", 5, new LookbackLimit((byte) 1, 3)), new DataSource2(), true, true);
        LookbackLimit[] limit = new LookbackLimit[1];
        // as SpreadChartPanel's New Chart builds the dialog
        SwingUtilities.invokeAndWait(() -> limit[0] = new NewSpreadDialog(frame[0].chartPane.getPricePanel().getSpreadDescriptor(),
                frame[0].chartPane.getChart(), frame[0].chartPane.getStore()).getLimit());
        assertEquals(3, limit[0].getCount());
    }

    /** Its legs' quotes carry their expiry (one-month SOFR months), so the order is not taken for expired at creation. */
    @Test
    void aConditionalOrderOnAOneMonthSofrSpreadIsEnabledAndTriggers() throws Exception {
        SpreadChartPanel[] frame = new SpreadChartPanel[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SpreadChartPanel(new ResourceDescriptor("Spread Charts_2", "Spread Charts"),
                CVSModulesFactory.getInstance()));
        // SR1F27 - SR1G27 reads -0.010, and 0.060 once SR1F27 trades 96.250
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("SR1F27-SR1G27", "day", 1, null), new DataSource2(), true, true);
        CVS.conditionalorders.ConditionalOrder order =
                ChartToolsTest.conditionalOrderTicked(frame[0], "0.05", "SR1F27 - SR1G27 ~ Daily", "SR1F27", 96.25);
        assertTrue(order.getLastTriggerTime() != 0, order.toString());
    }

    @Test
    void aConditionalOrderMadeOnTheSpreadChartIsListedAndTriggersOnTheSpreadsPrice() throws Exception {
        SpreadChartPanel[] frame = new SpreadChartPanel[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SpreadChartPanel(new ResourceDescriptor("Spread Charts_1", "Spread Charts"),
                CVSModulesFactory.getInstance()));
        // NQH27 - ESH27 reads 15715.25, and 15804.75 once NQH27 trades 21930
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("NQH27-ESH27", "day", 1, null), new DataSource2(), true, true);
        CVS.conditionalorders.ConditionalOrder order =
                ChartToolsTest.conditionalOrderTicked(frame[0], "15800", "NQH27 - ESH27 ~ Daily", "NQH27", 21930);
        assertTrue(order.getLastTriggerTime() != 0, order.toString());
    }
}
