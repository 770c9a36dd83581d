package CVS.marketmaking.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Market Making strategy on ESH27 as the Strategy Definition window builds it (bid X - 1, ask
 * X / 0.999, the window's defaults: max trade qty 10, market max deviation 100 ticks), started: its
 * range check bands the quote by the max deviation (it took the max trade qty, so the ask 24 ticks
 * above the quote failed the strategy).
 */
class RangeCheckDeviationTest {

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
    void theRangeIsTheMaxDeviationAroundTheQuote() throws Exception {
        Contract es = ContractFactory.getInstance().findContract("ESH27");
        StrategyDescriptor sizing = new StrategyDescriptor(QuoteMode.BIDS_AND_ASKS, "X - 1", "X / 0.999", 1, 1, true, 10, true, 10,
                true, 100, true, 100, 117, null, null);
        Strategy strategy = new Strategy(new StrategyParams("ST_1", "ESMM", "", "PAPER", "P1001 - Demo Trader", es, es, PriceKind.BID,
                null, PriceKind.BID, null, PriceKind.ASK, null, PriceKind.ASK, sizing));
        strategy.start();
        for (int i = 0; i < 300 && Double.isNaN(strategy.getCalculatedPrice(PriceType.RANGE_MIN)); i++) {
            Thread.sleep(100);
        }
        double bid = strategy.getCalculatedPrice(PriceType.QUOTE_BID);
        double ask = strategy.getCalculatedPrice(PriceType.QUOTE_ASK);
        assertEquals(bid - 25.0, strategy.getCalculatedPrice(PriceType.RANGE_MIN), 1e-9);
        assertEquals(ask + 25.0, strategy.getCalculatedPrice(PriceType.RANGE_MAX), 1e-9);
    }
}
