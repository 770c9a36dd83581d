package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.contract.UnderlyingResolver;
import CVS.quotes.BidAskMode;
import CVS.quotes.OptionChainCache;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The option chain of a future as the Options window loads it from the stand-in: the chains on its
 * product, the options of its month, and an option's quote, priced from the future, with its
 * expiry. A future without options gets no chain.
 */
class OptionChainTest {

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
    void aFuturesChainListsCallsAndPutsAroundItsPriceAndQuotesThem() {
        ContractFactory factory = ContractFactory.getInstance();
        OptionChainCache chains = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();
        ObjectListView months = new OptionChainDescriptor(factory.findContract("ESH27")).getPopulatedList();
        assertEquals(1, months.size(), "chains of ESH27");
        ObjectListView options = chains.getOptionSet(UnderlyingResolver.getPrimaryAsUnderlying((Contract) months.first()));
        assertEquals(42, options.size(), "21 strikes, calls and puts");

        ContractDetails atTheMoney = null;
        for (int i = 0; i < options.size(); i++) {
            ContractDetails option = (ContractDetails) options.get(i);
            if (option.getOptionType() == OptionType.C && option.getTimestamp() == 612500) {
                atTheMoney = option;
            }
        }
        assertNotNull(atTheMoney, "the 6125 call");
        ObjectList wanted = new ObjectList(1);
        wanted.add(atTheMoney);
        QuoteModel quote = (QuoteModel) ServiceLocator.getInstance().getQuoteHandler()
                .fetchQuotes(wanted.getView(), BidAskMode.NO_BID_ASK).first();
        double last = quote.getValueFor("ls");
        assertTrue(last > 150 && last < 250, "an at-the-money call three months out: " + last);
        assertEquals("03/19/2027", quote.getExpiry().getDateString());

        assertNull(chains.getChainTypesFor(factory.findContract("NQH27")), "NQ lists no options");
    }
}
