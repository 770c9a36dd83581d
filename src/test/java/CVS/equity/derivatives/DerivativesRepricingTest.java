package CVS.equity.derivatives;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.derivatives2.ProductType;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Derivatives follow their underlying (Equity Derivatives behind its grant AJ, set in the client's
 * provisioning as EquityDerivativesTest does): after AAPL's last moves from 231.40 to 240 the
 * stand-in prices the 210 call warrant again (above its intrinsic 30, about 7 up), and ESH27's
 * options move with ESH27 the same way.
 */
class DerivativesRepricingTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 1152921513196781568L);
        Field types = ProductType.class.getDeclaredField("derivativeCache");
        types.setAccessible(true);
        types.set(null, null);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static QuoteModel subscribed(Contract contract) throws InterruptedException {
        ObjectList wanted = new ObjectList(1);
        wanted.add(contract);
        QuoteModel quote = (QuoteModel) ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(wanted.getView(), BidAskMode.TOP_BID_ASK).first();
        for (int i = 0; i < 200 && Double.isNaN(quote.getValueFor("ls")); i++) {  // its price before the move, once it has come
            Thread.sleep(100);
        }
        return quote;
    }

    private static double lastAfter(QuoteModel quote, double before) throws InterruptedException {
        for (int i = 0; i < 200 && quote.getValueFor("ls") == before; i++) {
            Thread.sleep(100);
        }
        return quote.getValueFor("ls");
    }

    @Test
    void warrantsAndOptionsArePricedAgainWhenTheirUnderlyingMoves() throws Exception {
        Contract stock = ContractFactory.getInstance().findContract("S.AAPL");
        QuoteModel call = subscribed((Contract) ServiceLocator.getInstance().getContractsHandler().getDerivativeRegistry()
                .getDerivatives((CVS.derivatives2.Contract) stock).first());
        double before = call.getValueFor("ls");
        ProgramOnStandIn.server.setPrice("S.NASDAQ.AAPL", "last", 240);
        double last = lastAfter(call, before);
        assertTrue(last > 30 && last > before + 5, "the 210 call after AAPL rose by 8.60, was " + before + ": " + last);

        QuoteModel option = subscribed(ContractFactory.getInstance().findContract("ESH27C0612500"));
        before = option.getValueFor("ls");
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6200);
        assertTrue(lastAfter(option, before) > before + 30, "the 6125 call after ESH27 rose by 74.75: " + option.getValueFor("ls"));
    }
}
