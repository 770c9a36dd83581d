package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.G.greeks.PricingModel;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.DateTime;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Options window's calculator on the stand-in's ESH27 5875 call, as the window hands it the
 * call, the future and the rate: its implied volatility prices the call back by Black-76 (our
 * own), and so does its delta; shown, it is rounded as the Options tables show it.
 */
class OptionCalculatorTest {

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

    private static QuoteModel quote(String symbol) {
        ObjectList wanted = new ObjectList(1);
        wanted.add(ContractFactory.getInstance().findContract(symbol));
        return (QuoteModel) ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(wanted.getView(), BidAskMode.NO_BID_ASK).first();
    }

    private static double field(OptionCalculatorWindow window, String name) throws Exception {
        Field f = OptionCalculatorWindow.class.getDeclaredField(name);
        f.setAccessible(true);
        Object editor = f.get(window);
        return editor instanceof NumberEditor ? ((NumberEditor) editor).getValue() : ((NumberTextField) editor).getValue();
    }

    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    @Test
    void theImpliedVolatilityAndDeltaOfACallOnAFuture() throws Exception {
        QuoteModel call = quote("ESH27C0587500");
        QuoteModel future = quote("ESH27");
        OptionCalculatorWindow[] window = new OptionCalculatorWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new OptionCalculatorWindow();
            window[0].setOptionContext("C", call, null, future, 3.81, PricingModel.BLACK76, null);
            window[0].onCommand("Calculate Option Value");
        });
        double f = future.getValueFor("ls");
        double years = field(window[0], "dteField") / 365;
        double spread = field(window[0], "volatilityField") / 100 * Math.sqrt(years);
        double d1 = (Math.log(f / 5875) + spread * spread / 2) / spread;
        double discount = Math.exp(-0.0381 * years);
        assertEquals(call.getValueFor("ls"), discount * (f * normal(d1) - 5875 * normal(d1 - spread)), 0.5);
        assertEquals(discount * normal(d1), field(window[0], "deltaField"), 0.001);
    }

    @Test
    void theImpliedVolatilityIsShownRounded() throws Exception {
        QuoteModel call = quote("ESH27C0587500");
        QuoteModel future = quote("ESH27");
        OptionCalculatorWindow[] window = new OptionCalculatorWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new OptionCalculatorWindow();
            window[0].setOptionContext("C", call, null, future, 3.81, PricingModel.BLACK76, null);
            window[0].onCommand("Calculate Implied Volatility");
        });
        Field label = OptionCalculatorWindow.class.getDeclaredField("optionValueLabel");
        label.setAccessible(true);
        String shown = ((JLabel) label.get(window[0])).getText();
        assertTrue(shown.matches("(~ )?\\d+\\.\\d\\d"), shown);
        assertEquals(field(window[0], "volatilityField"), Double.parseDouble(shown.replace("~ ", "")), 0.005);
    }

    private static Object member(OptionCalculatorWindow window, String name) throws Exception {
        Field f = OptionCalculatorWindow.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(window);
    }

    @Test
    void anExplicitDateTwoYearsAheadPricesAsItsDaysToExpiry() throws Exception {
        QuoteModel call = quote("ESH27C0587500");
        QuoteModel future = quote("ESH27");
        // 760 days ahead lies two or three years on, so at least one whole year before it is not
        // a leap year, whatever year the test runs in. Both dates are read as the window reads them.
        DateTime now = new DateTime();
        DateTime expiry = new DateTime(now.getMillis() + 760L * 86_400_000L);
        long days = ChronoUnit.DAYS.between(LocalDate.of(now.getYear(), now.getMonth(), now.getDay()),
                LocalDate.of(expiry.getYear(), expiry.getMonth(), expiry.getDay()));
        OptionCalculatorWindow[] window = new OptionCalculatorWindow[1];
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                window[0] = new OptionCalculatorWindow();
                window[0].setOptionContext("C", call, null, future, 3.81, PricingModel.BLACK76, null);
                ((NumberEditor) member(window[0], "dteField")).setValue(days);
                window[0].onCommand("Calculate Option Value");
                shown[0] = ((JLabel) member(window[0], "optionValueLabel")).getText();
                ((RadioButton) member(window[0], "explicitDateButton")).setSelected(true);
                ((DatePickerField) member(window[0], "explicitDateField")).setDate(expiry);
                window[0].onCommand("Calculate Option Value");
                shown[1] = ((JLabel) member(window[0], "optionValueLabel")).getText();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(shown[0], shown[1]);
    }

    @Test
    void theIdentityLineNamesTheStrike() throws Exception {
        QuoteModel call = quote("ESH27C0587500");
        QuoteModel future = quote("ESH27");
        OptionCalculatorWindow[] window = new OptionCalculatorWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new OptionCalculatorWindow();
            window[0].setOptionContext("C", call, null, future, 3.81, PricingModel.BLACK76, null);
        });
        String identity = window[0].optionIdentityLabel.getText();
        assertTrue(identity.startsWith("March 2027 ES 5875.00 "), identity);
    }
}
