package CVS.volatility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test Volatilities Estimations' search for the at-the-money option (as VolatilityTester's
 * findAtmQuote makes it) of a typed ESH27 call: the calls of its month, 21 strikes, and the one
 * nearest the future's 6125.25, the 6125 call.
 */
class VolatilityEstimationsTest {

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
    void theAtTheMoneyOptionOfATypedOptionsMonthIsFound() {
        ContractDetails option = (ContractDetails) ContractFactory.getInstance().findContract("ESH27C0587500");
        SnapshotProvider quotes = new SnapshotProvider(new QuoteSession("VOL", BidAskMode.TOP_BID_ASK));
        OptionsMonitor monitor = new OptionsMonitor(quotes);
        ObjectList calls = monitor.getOptionsList(option.getContract2(), option.getOptionType(), option.getSettlement(), ContractUtil.getSeries(option));
        assertEquals(21, calls.size());
        int atm = monitor.findStrikeIndex(calls.getView(), Volatilities.lsValue(quotes.getQuote(option.getUnderlying())));
        assertEquals(612500, ((ContractDetails) calls.get(atm)).getTimestamp());
    }
}
