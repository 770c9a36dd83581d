package CVS.equity.derivatives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.OptionType;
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
 * Equity Derivatives behind its grant (flag AJ, which demo lacks, set in the client's provisioning
 * after the login; it also enables the derivative product types, which are read once): a stock
 * entered as the window's contract field reads it, named and quoted from the stand-in, with the
 * derivative warrants listed on it, each quoted; an unknown stock is no equity contract.
 */
class EquityDerivativesTest {

    private static final long EQUITY_DERIVATIVES = 1152921513196781568L;

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), EQUITY_DERIVATIVES);
        Field types = ProductType.class.getDeclaredField("derivativeCache");
        types.setAccessible(true);
        types.set(null, null);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static QuoteModel quote(Contract contract) {
        ObjectList wanted = new ObjectList(1);
        wanted.add(contract);
        return (QuoteModel) ServiceLocator.getInstance().getQuoteHandler()
                .fetchQuotes(wanted.getView(), BidAskMode.TOP_BID_ASK).first();
    }

    @Test
    void anEnteredStockIsQuotedWithItsWarrants() {
        Contract stock = ContractFactory.getInstance().findContract("S.AAPL");
        assertTrue(stock instanceof CVS.derivatives2.Contract, "S.AAPL: " + stock);
        assertEquals("S.AAPL", DerivativeCodes.buildGuiString((CVS.derivatives2.Contract) stock));
        assertEquals(231.40, quote(stock).getValueFor("ls"), 1e-9);

        ObjectListView warrants = ServiceLocator.getInstance().getContractsHandler().getDerivativeRegistry()
                .getDerivatives((CVS.derivatives2.Contract) stock);
        assertEquals(6, warrants.size(), "a call and a put at three strikes");
        DwDerivative call = (DwDerivative) warrants.first();
        assertEquals(OptionType.CALL, call.getOptionType());
        assertEquals(210.0, call.getValue(), 1e-9);
        double last = quote(call).getValueFor("ls");
        assertTrue(last > 21.40 && last < 40, "a call 21.40 in the money, three months out: " + last);

        assertFalse(ContractFactory.getInstance().findContract("S.ZZZZ") instanceof CVS.derivatives2.Contract,
                "no such stock");
    }
}
