package CVS.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.OptionGreeks;
import CVS.ProgramOnStandIn;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;

import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where an option's own price gives no volatility, it is estimated from the options of its chain,
 * for the strategy preview's greeks (TheoreticalValue) and the positions' theoretical values
 * (TheoreticalComputer): with strikes on both sides, linearly between the two next to it.
 */
class ExtrapolatedVolatilityTest {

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

    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void theStrikesNextToTheOptionGiveItsVolatility() throws Exception {
        ContractFactory factory = ContractFactory.getInstance();
        Contract contract = factory.findContract("CLG27{LO}C7150");
        ContractDetails option = factory.asOption(contract);
        ContractDetails below = factory.asOption(factory.findContract("CLG27C7100"));
        ContractDetails above = factory.asOption(factory.findContract("CLG27C7200"));
        PricingSettings settings = new PricingSettings();
        settings.setPriceSource(PriceSource.USE_SETTLEMENT);
        TheoreticalValue value = new TheoreticalValue(contract, settings);
        for (int i = 0; i < 50 && Double.isNaN(value.delta()); i++) {
            Thread.sleep(1100);  // the option's and its future's quotes, once they arrive
        }
        for (ContractDetails c : new ContractDetails[] {below, above}) {
            for (int i = 0; i < 50 && value.getQuote((Contract) c, BidAskMode.NO_BID_ASK) == null; i++) {
                Thread.sleep(100);
            }
        }
        QuoteModel future = value.getQuote(option.getUnderlying(), BidAskMode.NO_BID_ASK);
        double price = future.isTrading() ? future.getValueFor("ps") : future.getValueFor("st");
        double days = value.getQuote(contract, BidAskMode.NO_BID_ASK).getSeries().daysToExpiryNow();
        OptionGreeks greeks = new OptionGreeks("RFQ");
        greeks.setModel(ModelFactory.getInstance().createModel(option));
        char format = PriceConverter.getPriceFormatChar(option.getUnderlying());

        double expected = ((double) call(value, "interpolateVolatility", greeks, below, price, days, 0.05)
                + (double) call(value, "interpolateVolatility", greeks, above, price, days, 0.05)) / 2;
        assertEquals(expected, (double) call(value, "extrapolateVolatility", greeks, option, false, price, format,
                option.getCode(), days, 0.05), 1e-9);

        TheoreticalComputer computer = new TheoreticalComputer(contract, new PricingSettings2());
        expected = ((double) call(computer, "priceWithVolatility", greeks, below, price, days, 0.05)
                + (double) call(computer, "priceWithVolatility", greeks, above, price, days, 0.05)) / 2;
        assertEquals(expected, (double) call(computer, "extrapolateVolatility", greeks, option, false, price, format,
                option.getCode(), days, 0.05), 1e-9);
        computer.release();
        value.release();
        settings.release();
    }
}
