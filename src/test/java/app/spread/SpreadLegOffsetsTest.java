package app.spread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.chart.AbstractChart;
import CVS.chart.DataSource2;
import CVS.chart.LookbackLimit;
import CVS.chart.SpreadChart;
import CVS.chart.SpreadChartPanel;
import CVS.chart.SpreadDescriptor;
import CVS.chart.SpreadPoint;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An intraday spread whose legs trade in different zones: each leg's minute bar is
 * put on one basis by its exchange's offset, CME's for ESH27 and NYMEX's for CLG27.
 */
class SpreadLegOffsetsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theLegsOfOneMinuteInTheirExchangesTimesMakeOneSpreadBarOfThatMinute() {
        FormulaInstrument formula = (FormulaInstrument) ContractFactory.getInstance().findContract("ESH27-CLG27");
        long chicago = 1799251200000L;  // 10:00 at CME is 11:00 at NYMEX
        SpreadBar es = new SpreadBar();
        es.setTimestamp(BarField.TIMESTAMP, chicago);
        SpreadBar cl = new SpreadBar();
        cl.setTimestamp(BarField.TIMESTAMP, chicago + 3600000L);
        DailyBarRecord spread = new SpreadBuilder().buildSpreadBar(BarType2.MINUTELLY, formula, new DailyBarRecord[] {es, cl});
        assertEquals(chicago, spread.getBarLong(BarField.TIMESTAMP));
    }

    /** The intraday spread chart pairs its legs' bars by their exchanges' offsets too. */
    @Test
    void theIntradaySpreadChartPairsTheLegsBarsOfOneInstant() throws Exception {
        SpreadChart chart = openSpreadChart();
        int cl = chart.getSpreadSettings().getLeg(0).getSymbolName().equals("CLG27") ? 0 : 1;
        assertTrue(chart.getBars().size() > 0);
        for (int i = 0; i < chart.getBars().size(); i++) {
            SpreadPoint spread = (SpreadPoint) chart.getBars().get(i);
            // NYMEX's clock reads an hour later than CME's
            assertEquals(3600000L, spread.legs[cl].openInterest - spread.legs[1 - cl].openInterest, "spread bar " + i);
        }
    }

    /**
     * Without the intraday-charts feature each leg reloads on its timer and leaves out the forming
     * bar: the reload keeps the bars that the spread's last bar pairs.
     */
    @Test
    void aLegsTimedReloadKeepsTheBarsThatTheSpreadPairs() throws Exception {
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the window build, whose charts the feature restricts
        try {
            SpreadChart chart = openSpreadChart();
            AbstractChart[] legs = chart.getLegCharts();
            SpreadPoint last = (SpreadPoint) chart.getBars().last();
            for (AbstractChart leg : legs) {
                leg.onIdle();  // as its timer's reload
            }
            for (int i = 0; i < legs.length; i++) {
                assertTrue(legs[i].getBars().indexOf(last.legs[i]) >= 0, "leg " + i);
            }
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
    }

    /** Restricted too, the spread's first bar pairs its legs' bars of one instant. */
    @Test
    void aRestrictedSpreadStartsFromTheLegsBarsOfOneInstant() throws Exception {
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);
        try {
            SpreadChart chart = openSpreadChart(5);
            int cl = chart.getSpreadSettings().getLeg(0).getSymbolName().equals("CLG27") ? 0 : 1;
            assertTrue(chart.getBars().size() > 0, "no spread bars");
            SpreadPoint first = (SpreadPoint) chart.getBars().get(0);
            assertEquals(3600000L, first.legs[cl].openInterest - first.legs[1 - cl].openInterest);
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
    }

    private static SpreadChart openSpreadChart() throws Exception {
        return openSpreadChart(3);
    }

    private static SpreadChart openSpreadChart(int sessions) throws Exception {
        SpreadChartPanel[] frame = new SpreadChartPanel[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SpreadChartPanel(new ResourceDescriptor("Spread Charts_0", "Spread Charts"),
                CVSModulesFactory.getInstance()));
        // as the New Spread Chart dialog's task loads it: 1-minute bars of the last days' sessions
        frame[0].getChartPane().loadSpreadChart(new SpreadDescriptor("ESH27-CLG27", "intraday", 1, new LookbackLimit((byte) 1, sessions)),
                new DataSource2(), true, true);
        return (SpreadChart) frame[0].getChartPane().getDataProvider();
    }
}
