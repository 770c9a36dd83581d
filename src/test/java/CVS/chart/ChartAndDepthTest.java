package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.chart.provider.DefaultChartsDataProvider;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BarType2;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.PriceField2;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServiceLocator;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * After the login, a chart's bars as the chart window loads them (the charts data provider, daily
 * and intraday), and the depth of market of a contract as the DOM's book takes it, with an update.
 */
class ChartAndDepthTest {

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
    void depthOfMarketShowsFiveLevelsAndFollowsAnUpdate() throws Exception {
        DomBook book = ServiceLocator.getInstance().getDomHandler().registerContract(contract("NQH27"), 5, BookMode.OUTRIGHT);
        assertNotNull(book);
        assertTrue(book.getPositionCount() >= 5, "levels: " + book.getPositionCount());
        // five bids from 21840.25 (3) down by ticks, five asks from 21840.75 (5) up
        assertEquals(21840.25, book.getPrice(0, true));
        assertEquals(3, book.getVolume(0, true));
        assertEquals(21839.25, book.getPrice(4, true));
        assertEquals(21840.75, book.getPrice(0, false));
        assertEquals(21841.75, book.getPrice(4, false));
        assertEquals(10, book.getVolume(4, false));

        ProgramOnStandIn.server.setPrice("NQH27", "bidSize", 12);
        for (int i = 0; i < 50 && book.getVolume(0, true) != 12; i++) {
            Thread.sleep(100);
        }
        assertEquals(12, book.getVolume(0, true));
    }
}
