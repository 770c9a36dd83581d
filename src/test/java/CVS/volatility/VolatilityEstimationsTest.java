package CVS.volatility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test Volatilities Estimations' search for the at-the-money option (as VolatilityTester's
 * findAtmQuote makes it) of a typed ESH27 call: the calls of its month, 21 strikes, and the one
 * nearest the future's 6125.25, the 6125 call; one Enter in its contract field runs its test once;
 * a run's strike rows show each option's price, save, and load back; an option between quoted
 * neighbours takes the volatility of the nearest on each side.
 */
class VolatilityEstimationsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        // the icons that the window start loads (the field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theAtTheMoneyOptionOfATypedOptionsMonthIsFound() {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("ESH27C0587500");
        SnapshotProvider quotes = new SnapshotProvider(new QuoteSession("VOL", BidAskMode.TOP_BID_ASK));
        OptionsMonitor monitor = new OptionsMonitor(quotes);
        ObjectList calls = monitor.getOptionsList(option.getContract2(), option.getOptionType(), option.getSettlement(), ContractUtil.getSeries(option));
        assertEquals(21, calls.size());
        int atm = monitor.findStrikeIndex(calls.getView(), Volatilities.lsValue(quotes.getQuote(option.getUnderlying())));
        assertEquals(612500, ((ContractDetails) calls.get(atm)).getTimestamp());
    }

    @Test
    void anOptionBetweenTwoNeighboursIsEstimatedFromTheNearestOnBothSides() {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("ESH27C0587500");
        SnapshotProvider quotes = new SnapshotProvider(new QuoteSession("VOL", BidAskMode.TOP_BID_ASK));
        OptionsMonitor monitor = new OptionsMonitor(quotes);
        ObjectList calls = monitor.getOptionsList(option.getContract2(), option.getOptionType(), option.getSettlement(), ContractUtil.getSeries(option));
        // three strikes below the estimated one and one above have a volatility: 30% far below, 20% next to it
        double[] vols = new double[calls.size()];
        java.util.Arrays.fill(vols, Double.NaN);
        vols[9] = 0.30;
        vols[10] = vols[11] = vols[13] = 0.20;
        OpcPointSource points = new OpcPointSource() {
            public boolean hasValue() { return true; }
            public double valueOf(QuoteModel quote) { return vols[calls.indexOfEqual(quote.getUnderlying())]; }
            public String labelOf(QuoteModel quote) { return "st"; }
        };
        assertEquals(0.20, new OpcEstimator(quotes, monitor).estimateFromPoints((ContractDetails) calls.get(12), points, null, null), 1e-9);
    }

    @Test
    void oneEnterInTheContractFieldRunsTheTestOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            VolatilityTester tester = new VolatilityTester();
            // each run first clears the underlying's row, cell by cell
            quoteTable(tester).getModel().addTableModelListener(e -> {
                if (e.getFirstRow() == 0 && e.getColumn() == 0) {
                    runs.incrementAndGet();
                }
            });
            tester.contractInput.setText("ESH27");
            JTextField field = tester.contractInput.getTextField();
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        Thread.sleep(2000);
        assertEquals(1, runs.get());
    }

    @Test
    void eachStrikeShowsItsMidPriceWhichSavesAndLoadsBack() throws Exception {
        VolatilityTester[] tester = new VolatilityTester[1];
        SwingUtilities.invokeAndWait(() -> {
            tester[0] = new VolatilityTester();
            tester[0].contractInput.setContract(ContractFactory.getInstance().findContract("ESH27C0612500"));
        });
        tester[0].runTest();
        JTable strikes = table(tester[0], 14);
        QuoteModel quote = new SnapshotProvider(new QuoteSession("VOL", BidAskMode.TOP_BID_ASK)).getQuote(ContractFactory.getInstance().findContract("ESH27P612500"));
        // the 6125 put, row 10 of 21: the mid of its bid and ask
        assertEquals((quote.getValueFor("bd") + quote.getValueFor("ak")) / 2, Double.parseDouble((String) strikes.getValueAt(10, 1)), 0.005);
        // saved and loaded back: the row's price, and its settlement volatility computed anew
        Object price = strikes.getValueAt(10, 1);
        Object settlementVolatility = strikes.getValueAt(10, 3);
        tester[0].loadFromXml(tester[0].toXmlElement());
        assertEquals(21, strikes.getRowCount());
        assertEquals(price, strikes.getValueAt(10, 1));
        assertEquals(settlementVolatility, strikes.getValueAt(10, 3));
    }

    @Test
    void aLoadedRunMarksTheAtTheMoneyStrikeOnTheChart() throws Exception {
        VolatilityTester[] tester = new VolatilityTester[1];
        SwingUtilities.invokeAndWait(() -> {
            tester[0] = new VolatilityTester();
            tester[0].contractInput.setContract(ContractFactory.getInstance().findContract("ESH27C0587500"));
        });
        tester[0].runTest();
        tester[0].loadFromXml(tester[0].toXmlElement());
        // the future at 6125.25: the 6125 call is marked, not the typed 5875 one
        Field chart = VolatilityTester.class.getDeclaredField("chartPanel");
        Field model = VolatilityChartPanel.class.getDeclaredField("model");
        chart.setAccessible(true);
        model.setAccessible(true);
        ObjectList points = (ObjectList) model.get(chart.get(tester[0]));
        double marked = Double.NaN;
        for (int i = 0; i < points.size(); i++) {
            if (((VolChartPoint) points.get(i)).isSelected()) {
                marked = ((VolChartPoint) points.get(i)).getStrike();
            }
        }
        assertEquals(6125, marked);
    }

    private static JTable quoteTable(Container c) {
        return table(c, 5);
    }

    private static JTable table(Container c, int columns) {
        for (Component k : c.getComponents()) {
            JTable table = (k instanceof JTable) ? (JTable) k : (k instanceof Container) ? table((Container) k, columns) : null;
            if (table != null && table.getColumnCount() == columns) {
                return table;
            }
        }
        return null;
    }
}
