package ladder.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.order.entry.widgets.OptionQuote;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order entry's price chart (PriceChartPanel builds its two ChartData so): the bid line
 * starts at the bid and the ask line at the ask; two points already draw a line.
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

            // A second bid gives the bid line its first segment, drawn at the right edge.
            quotes.setBid(quotes.getBid() - 1);
            BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
            new ChartView(bids, Color.WHITE).paint(image.getGraphics(), 0, 0, 300, 100, bids.getMinimum(), bids.getMaximum());
            boolean drawn = false;
            for (int x = 0; x < 300; x++) for (int y = 0; y < 100; y++) drawn |= image.getRGB(x, y) != 0xFF000000;
            assertTrue(drawn, "the bid line of two points");
        } finally {
            ProgramOnStandIn.stop();
        }
    }
}
