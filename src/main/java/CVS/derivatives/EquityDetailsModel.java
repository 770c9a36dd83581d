/*
 * Details model for equity instruments with fixed labels for exchange, segment, asset, round lot,
 * issued units and session times. Each load then appends one label per enabled flag, per set
 * numeric attribute and for the exercise style. loadQuote works in a fixed order inside one try:
 * asset, round lot size, issued units, flags, numeric values, exercise style, then segment. An
 * exception is reported and skips the remaining steps. Segment and Issued Units are removed from
 * the labels when no value is found.
 */
package CVS.derivatives;

import CVS.AppVersion;
import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Instrument2;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.derivatives2.EquityInstrumentAttributes;
import CVS.derivatives2.ExerciseStyle;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.text.NumberFormat;

/**
 * Equity implementation of the details model.
 */
public class EquityDetailsModel extends DetailsModel {

    /**
     * The contract object.
     */
    private Instrument2 instrument;

    /**
     * Instrument attributes
     */
    private EquityInstrumentAttributes attributes;

    /**
     * Constructs the model.
     *
     * @param con
     */
    public EquityDetailsModel(final Instrument2 con) {
        // Attributes are read from the underlying's extras once, here, so the underlying must
        // exist at construction. Attributes may be null, and each helper that reads them checks
        // for that.
        super(con);
        instrument = con;
        attributes = instrument.getUnderlying().getExtras();
    }

    @Override
    public void release() {
        super.release();
        instrument = null;
    }

    @Override
    protected void initLabels() {
        labels = new ObjectList(11);
        labels.add("Exchange:");
        labels.add("Segment");
        labels.add("Asset");
        labels.add("Round lot size");
        labels.add("Issued Units");
        labels.add("Instrument value:");
        labels.add("Minimum tick value:");
        labels.add("Trading time");
        labels.add("Settlement time:");
        labels.add("Weekend open time");
        labels.add("Weekend close time");
    }

    @Override
    protected void addSpecificDefaults() {
        // Defaults also cover keys missing from this class's own label list, such as Strike price,
        // Maturity date, Issuer, Series and Put / Call.
        defaults.put("Segment", Messages.getMessage("General", "Segment"));
        defaults.put("Asset", Messages.getMessage("General", "Asset"));
        defaults.put("Round lot size", Messages.getMessage("General",
                "Round lot size"));
        defaults.put("Issued Units", Messages.getMessage("General",
                "Issued Units"));
        defaults.put("Strike price", Messages.getMessage("General",
                "Strike price"));
        defaults.put("Maturity date", Messages.getMessage("General",
                "Maturity date"));
        defaults.put("Issuer", Messages.getMessage("General",
                "Issuer"));
        defaults.put("Series", Messages.getMessage("General",
                "Series"));
        defaults.put("Put / Call", Messages.getMessage("General", "Put / Call"));
        registerListener();
    }

    /**
     * Adds the defaults for the flags.
     */
    private void registerListener() {
        // The six flag keys take their default text from EquityInstrumentAttributes.localize;
        // Exercise Style uses Messages.
        defaults.put("SSE", EquityInstrumentAttributes.localize("SSE"));
        defaults.put("SIP", EquityInstrumentAttributes.localize("SIP"));
        defaults.put("CPF", EquityInstrumentAttributes.localize("CPF"));
        defaults.put("SHC", EquityInstrumentAttributes.localize("SHC"));
        defaults.put("CR", EquityInstrumentAttributes.localize("CR"));
        defaults.put("LF", EquityInstrumentAttributes.localize("LF"));
        defaults.put("Exercise Style", Messages.getMessage("General",
                "Exercise Style"));
    }

    @Override
    protected void loadQuote(final QuoteModel quote) {
        try {
            putValue("Asset", instrument.getLegs().getName());
            putValue("Round lot size", formatNumber(quote, "rl"));
            updateSessionTimes();

            /* Load enabled flags */
            populateDefaults();

            /* Load defaults */
            updateDefaultInfo();

            loadQuotes();

            updateMargins();
        } catch (final Throwable thr) {
            ErrorReporter.report(thr, getClass(),
                    "EQT Details Model - Update information");
        }
    }

    /**
     * Adds a label for every enabled flag.
     */
    private void populateDefaults() {
        // Nothing is added when attributes is null or has no active flags; each active flag that
        // hasFlag confirms is appended as a label with the value "Enabled".
        if (attributes == null || attributes.getActiveFlags().length < 1) {
            return;
        }
        String[] list = attributes.getActiveFlags();
        for (String s : list) {
            if (attributes.hasFlag(s)) {
                labels.add(s);
                putValue(s, "Enabled");
            }
        }
    }

    /**
     * Updates the default information.
     */
    private void updateDefaultInfo() {
        // Only values that are not NaN are appended, in plain String.valueOf form, e.g. 2.5
        // becomes "2.5" with no locale formatting.
        if (attributes == null || attributes.getSetValueNames().length < 1) {
            return;
        }
        String[] list = attributes.getSetValueNames();
        for (String name : list) {
            double val = attributes.getValue(name);
            if (!Double.isNaN(val)) {
                labels.add(name);
                putValue(name, String.valueOf(val));
            }
        }
    }

    /**
     * Loads the exercise style.
     */
    private void loadQuotes() {
        // The Exercise Style label is appended only when attributes exist and carry a style; its
        // text is the style's toString.
        if (attributes == null) {
            return;
        }
        ExerciseStyle style = attributes.getExerciseStyle();
        if (style != null) {
            labels.add("Exercise Style");
            putValue("Exercise Style", style.toString());
        }
    }

    /**
     * Formates the numerical value specified by the key in quotes and presents
     * it as a string.
     *
     * @param quote the source quote data.
     * @param key   the key for the value.
     * @return the text representation.
     */
    private String formatNumber(final QuoteModel quote,
                                final String key) {
        try {
            // Formats in the locale of the application's language; with a locale that groups by
            // commas, 1500 becomes "1,500". NaN, zero and negative values give "-", as does any
            // exception, which is also reported.
            final NumberFormat fmt = NumberFormat.getNumberInstance(AppVersion.getLanguage()
                    .getLocale());
            final Double val = quote.getNumber(key);
            if (Double.isNaN(val) || val <= 0) {
                return "-";
            }
            return fmt.format(val);
        } catch (final Throwable thr) {
            ErrorReporter.report(thr, getClass(),
                    "EQT Details Model - Get numerical formated representation");
        }
        return "-";
    }

    @Override
    protected String getMinimumTickValue() {
        // Joins the currency symbol to the tick value formatted with the instrument's price
        // symbol; spaced-display currencies put a space between, e.g. "$ 0.25" instead of "$0.25".
        CurrencyCode code = instrument.getCurrency().getCurrency();
        String symbol = Money.toJavaCurrency(code).getSymbol();
        final double tickValue = getTickValue();
        String amount = PriceCodec.formatValue(instrument.getPriceSymbol(), tickValue);
        if (code.isSpacedDisplay()){
            return symbol + " " + amount;
        }
        return symbol + amount;
    }

    /**
     * Loads the segment value.
     */
    private void updateMargins() {
        // Segment is the underlying's getDisplayName2; a null removes the Segment label.
        final String init = instrument.getUnderlying().getDisplayName2();
        if (init == null) {
            labels.removeIdentity("Segment");
        } else {
            putValue("Segment", init);
        }
    }

    /**
     * Loads the issued units value.
     */
    private void updateSessionTimes() {
        // Reads "iu" from the inherited quote field. formatNumber returns "-" for NaN,
        // non-positive or failed values, and each of those removes the Issued Units label.
        final String opening = formatNumber(quote, "iu");
        if (opening.equals("-")) {
            labels.removeIdentity("Issued Units");
        } else {
            putValue("Issued Units", opening);
        }
    }

    /**
     * Formats the given time as a zero padded date text.
     */
    protected String formatContractCode(DateTime time) {
        // Uses a pooled builder, recycled after toString. Only a year below 10 is zero padded,
        // e.g. year 5 and day 3 give "05 <month name> 3"; the day is never padded.
        final StringBuilder buf = StringBuilderPool.borrow();
        if (time.getYear() < 10) {
            buf.append("0");
        }
        buf.append(time.getYear());
        buf.append(" ");
        buf.append(time.getMonthName());
        buf.append(" ");
        buf.append(time.getDay());
        String res = buf.toString();
        StringBuilderPool.recycle(buf);
        return res;
    }

}
