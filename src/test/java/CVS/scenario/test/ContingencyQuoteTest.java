package CVS.scenario.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scenario player's quotes of a contract, built from its snapshot as the player's window
 * builds them (TradingPanel.subscribeContract): with no tick delta, the last price is the snapshot's.
 */
class ContingencyQuoteTest {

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
    void aLastPriceBelowOneIsKept() {
        QuoteModel snapshot = ServerAPI.getInstance().getQuoteHandler().snapshotQuote(ContractFactory.getInstance().findContract("ECESH27"), BidAskMode.NO_BID_ASK);
        ContingencyQuote quote = new ContingencyQuote(OrderFieldRegistry.getInstance(true).toMessage(snapshot));
        quote.update(new QuoteDelta(), 0);
        assertEquals(0.55, quote.getHandle().getValueFor("ls"));  // the event contract trades at 0.55
    }
}
