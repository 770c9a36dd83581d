package ladder.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.order.entry.widgets.OptionQuote;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order entry's price chart (PriceChartPanel builds its two ChartData so): the bid line
 * starts at the bid and the ask line at the ask.
 */
class BidAskChartTest {

    @TempDir
    static Path workingFolder;

    @Test
    void eachLineOfThePriceChartStartsAtItsOwnSide() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        try {
            ProgramOnStandIn.login();
            QuoteSource quotes = new QuoteSource(new OptionQuote(ContractFactory.getInstance().findContract("ESH27")));
            for (int i = 0; i < 100 && Double.isNaN(quotes.getAsk() + quotes.getBid()); i++) Thread.sleep(100);
            assertTrue(quotes.getBid() < quotes.getAsk(), "the quote's bid below its ask");
            ChartData bids = new ChartData(Side.BIDS, null, quotes);
            ChartData asks = new ChartData(Side.ASKS, null, quotes);
            for (int i = 0; i < 100 && Double.isNaN(bids.getMaximum() + asks.getMaximum()); i++) Thread.sleep(100);
            assertEquals(quotes.getBid(), bids.getMaximum());
            assertEquals(quotes.getAsk(), asks.getMaximum());
        } finally {
            ProgramOnStandIn.stop();
        }
    }
}
