package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.chart.provider.DefaultChartsDataProvider;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.BoxesField;
import CVS.quotes.IntervalSource;
import CVS.quotes.BarType2;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServiceLocator;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * After the login, a chart's bars as the chart window loads them (the charts data provider, daily
 * and intraday; the chart window's view of them; point and figure columns), and the depth of market
 * of a contract as the DOM's book takes it, with an update.
 */
class ChartAndDepthTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        grantHistoryAndDepth();
    }

    /**
     * The demo account has no history or book-depth limits: the test begins behind those grants by
     * setting them in the client's provisioning (days, weeks, months, minutes of history; book levels),
     * and the history limits that the contracts took from it at login.
     */
    static void grantHistoryAndDepth() throws Exception {
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        int[][] limits = {{21, 365}, {22, 104}, {23, 60}, {24, 30}, {30, 5}};
        for (int[] limit : limits) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static Contract contract(String name) {
        Contract contract = ContractFactory.getInstance().findContract(name);
        assertNotNull(contract, name);
        return contract;
    }

    private static ReportBarReader bars(Contract contract, BarType2 type, int width) {
        DefaultChartsDataProvider provider = DefaultChartsDataProvider.getInstance();
        ReportBarReader bars = provider.requestData(provider.generateRequestId(contract), contract, type, width,
                RangeUnit.DAYS, 365, RefreshMode.REALTIME);
        assertNotNull(bars, type.toString());
        return bars;
    }

    /** Nth-day continuation rolls a chart's contract only within that many days of its expiry. */
    @Test
    void aContractYearsFromItsExpiryIsNotRolledByNthDayContinuation() {
        Contract sofr = contract("SR3Z36");
        Contract attached = ContinuationUtils.adjustContract(new ContinuationSettings(true, 3, false, false), sofr);
        assertEquals(ContractFactory.getInstance().toContinuation(sofr).getDisplayName(), attached.getDisplayName());
    }

    @Test
    void chartBarsDailyAndIntradayEndAtTheLastAndFollowIt() {
        Contract es = contract("ESH27");
        ReportBarReader daily = bars(es, BarType2.DAILY, 1);
        assertTrue(daily.getBarCount() > 20, "daily bars: " + daily.getBarCount());
        assertEquals(6125.25, daily.getBarRecord(daily.getBarCount() - 1).getPrice(PriceField2.PRICE_CLOSE));
        assertEquals(6110.50, daily.getBarRecord(daily.getBarCount() - 1).getPrice(PriceField2.PRICE_OPEN));

        ReportBarReader intraday = bars(es, BarType2.MINUTELLY, 300);
        assertTrue(intraday.getBarCount() > 10, "intraday bars: " + intraday.getBarCount());
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6127.50);
        ReportBarReader moved = bars(es, BarType2.MINUTELLY, 300);
        assertEquals(6127.50, moved.getBarRecord(moved.getBarCount() - 1).getPrice(PriceField2.PRICE_CLOSE));
    }

    @Test
    void chartWindowShowsTheBarsOnceInItsViewWithTheirPriceRange() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"),
                CVSModulesFactory.getInstance()));
        ChartContainer2 pane = frame[0].chartPane;
        // laid out in a window of the desktop's size, as the desktop shows it
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JFrame window = new javax.swing.JFrame();
            window.add(frame[0]);
            window.pack();
            window.setSize(1100, 500);
            window.validate();
        });
        pane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        // the pane shows the chart before its load task has put the view's range in force
        for (int i = 0; i < 200 && (pane.getDataProvider() == null || !pane.getDataProvider().isComplete()
                || pane.getDataProvider().getChartData().getMax() == 0); i++) {
            Thread.sleep(100);
        }
        AbstractChart chart = pane.getDataProvider();
        assertNotNull(chart);
        // thirty sessions of history and today's bar, each once
        assertEquals(31, chart.getBars().size());
        // the view runs from the first bar to the last, and the price scale spans their lows and highs
        assertEquals(0, chart.getChartData().getMin());
        assertEquals(30, chart.getChartData().getMax());
        assertEquals(6104.0, chart.getMinValue());
        assertEquals(6131.75, chart.getMaxValue());
        // the drawing tools pad over the bars follows the window's Show/Hide Primitives Pad item
        SwingUtilities.invokeAndWait(() -> frame[0].onSelectionChanged("Show/Hide Primitives Pad", false));
        assertFalse(pane.getChart().getChartToolsPadSettings().isPadEnabled());
        SwingUtilities.invokeAndWait(() -> frame[0].onSelectionChanged("Show/Hide Primitives Pad", true));
        assertTrue(pane.getChart().getChartToolsPadSettings().isPadEnabled());
    }

    @Test
    void pointAndFigureColumnsTurnAfterTheReversal() {
        DefaultChartsDataProvider provider = DefaultChartsDataProvider.getInstance();
        Contract es = contract("ESH27");
        IntervalSource columns = provider.requestPFData(provider.generateRequestId(es), es, 0.25, 3, RefreshMode.REALTIME);
        assertNotNull(columns);
        assertTrue(columns.size() > 10, "columns: " + columns.size());
        for (int i = 1; i < columns.size(); i++) {
            assertTrue(columns.get(i).getIndex() != columns.get(i - 1).getIndex(), "column " + i);
        }
        // the last column ends in the box of the quote's last, 6125.25
        assertEquals(24501, columns.get(columns.size() - 1).getBoxCount(BoxesField.BOXES_LAST));
    }

    @Test
    void aVolumeChartStartsANewBarAfterTheBarThatClosedTheDay() {
        VolumeChart chart = new VolumeChart(new ChartDescriptor("ESH27", "volume", 1000, null), new DataSource2(),
                new ChartSettings2());
        chart.onDataLoaded(6125.25, 200, 1000L, 1, false);
        // the settlement's sample closes the bar; the next session's first trade opens the next one
        chart.onDataLoaded(6125.50, 100, 2000L, 2, true);
        chart.onDataLoaded(6127.00, 300, 3000L, 3, false);
        assertEquals(2, chart.getBars().size());
        assertEquals(6127.00, chart.getBars().get(1).last);
    }

    @Test
    void depthOfMarketShowsFiveLevelsAndFollowsAnUpdate() throws Exception {
        DomBook book = ServiceLocator.getInstance().getDomHandler().registerContract(contract("NQH27"), 5, BookMode.OUTRIGHT);
        assertNotNull(book);
        // the implied book beside it, as the DOM's book proxy asks for both
        ServiceLocator.getInstance().getDomHandler().registerContract(contract("NQH27"), 5, BookMode.IMPLIED);
        assertTrue(book.getPositionCount() >= 5, "levels: " + book.getPositionCount());
        // five bids from 21840.25 (3) down by ticks, five asks from 21840.75 (5) up
        assertEquals(21840.25, book.getPrice(0, true));
        assertEquals(3, book.getVolume(0, true));
        assertEquals(21839.25, book.getPrice(4, true));
        assertEquals(21840.75, book.getPrice(0, false));
        assertEquals(21841.75, book.getPrice(4, false));
        assertEquals(10, book.getVolume(4, false));

        ProgramOnStandIn.server.setPrice("NQH27", "bidSize", 12);
        for (int i = 0; i < 200 && book.getVolume(0, true) != 12; i++) {
            Thread.sleep(100);
        }
        assertEquals(12, book.getVolume(0, true));
    }

    @Test
    void aDepthLevelPastTheLastOneLandsAtItsOwnPosition() {
        // levels 0 and 2 of a side, as the book's subscription writes a side that lacks level 1
        DomBook book = new DomBook(contract("NQH27"), BookMode.OUTRIGHT) {
            {
                updateEntry(getEntry(0, true), 21840.25, 3, 0);
                updateEntry(getEntry(2, true), 21839.75, 6, 0);
            }
        };
        assertTrue(Double.isNaN(book.getPrice(1, true)));
        assertEquals(21839.75, book.getPrice(2, true));
        assertEquals(6, book.getVolume(2, true));
    }
}
