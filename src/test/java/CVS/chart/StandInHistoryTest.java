package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.chart.provider.DefaultChartsDataProvider;
import CVS.contract.ContractFactory;
import CVS.quotes.BarType2;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the history grants: the daily chart of a contract that has no price rows in the
 * stand-in's data (CLG27) has its past sessions, as the chart window loads them.
 */
class StandInHistoryTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        ChartAndDepthTest.grantHistoryAndDepth();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void dailyChartOfAContractWithoutPriceRowsHasItsPastSessions() {
        DefaultChartsDataProvider provider = DefaultChartsDataProvider.getInstance();
        var contract = ContractFactory.getInstance().findContract("CLG27");
        ReportBarReader bars = provider.requestData(provider.generateRequestId(contract), contract, BarType2.DAILY, 1,
                RangeUnit.DAYS, 365, RefreshMode.REALTIME);
        assertTrue(bars.getBarCount() > 2, "bars: " + bars.getBarCount());
        int last = bars.getBarCount() - 1;
        // today's bar, from the quote, after the settled sessions, the last of them at the prior
        assertEquals(71.42, bars.getBarRecord(last).getPrice(PriceField2.PRICE_CLOSE));
        assertEquals(70.98, bars.getBarRecord(last - 1).getPrice(PriceField2.PRICE_CLOSE));
        // and before it the data file's dated settlements (2026-12-11 at 70.80), whatever today is
        boolean settled = false;
        for (int i = 0; i < last - 1; i++) {
            settled |= bars.getBarRecord(i).getPrice(PriceField2.PRICE_CLOSE) == 70.80;
        }
        assertTrue(settled, "the session settled at 70.80");
    }
}
