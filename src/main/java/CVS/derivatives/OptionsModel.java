/*
 * Details model for an option with sixteen labels, including chain, type, strike and underlying,
 * that relabels "Instrument value:" with the localized Premium text. loadQuote fills Chain, Type,
 * Strike and Underlying from the option details in that order inside one try; an exception is
 * reported and leaves the later labels unfilled. Strike is decoded from the option's code and
 * timestamp into a price, then formatted against the underlying, or against getContract2 when
 * there is no underlying.
 */
package CVS.derivatives;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Details model used for an option.
 */
public class OptionsModel extends DetailsModel {

    /**
     * The model used.
     */
    private ContractDetails option;

    /**
     * Constructs the model.
     *
     * @param deposit
     */
    public OptionsModel(final Contract deposit) {
        super(deposit);
        // The contract must also be a ContractDetails; otherwise the cast throws during
        // construction.
        option = (ContractDetails) deposit;
    }

    @Override
    public void release() {
        super.release();
        option = null;
    }

    @Override
    protected void initLabels() {
        labels = new ObjectList(19);
        labels.add("Exchange:");
        labels.add("Instrument value:");
        labels.add("Minimum tick:");
        labels.add("Minimum tick value:");
        labels.add("id_CD_DHL");
        labels.add("Chain");
        labels.add("Type");
        labels.add("Strike");
        labels.add("Underlying");
        labels.add("Trading time");
        labels.add("Settlement time:");
        labels.add("Weekend open time");
        labels.add("Weekend close time");
        labels.add("Initial margin");
        labels.add("Maintenance margin");
        labels.add("Expiration date:");
    }

    @Override
    protected void addSpecificDefaults() {
        // Gives the shared "Instrument value:" label the Premium text for options.
        defaults.put("Instrument value:", Messages.getMessage("General", "Premium"));
        defaults.put("Chain", Messages.getMessage("General", "Chain"));
        defaults.put("Type", Messages.getMessage("General", "Type"));
        defaults.put("Strike", Messages.getMessage("General", "Strike"));
        defaults.put("Underlying", Messages.getMessage("General", "Underlying"));
    }

    @Override
    protected void loadQuote(final QuoteModel quote) {
        try {
            putValue("Chain", registerListener());
            putValue("Type", populateDefaults());
            putValue("Strike", formatStrike(option));
            putValue("Underlying", getDhlRange());
        } catch (final Throwable thr) {
            ErrorReporter.report(thr, getClass(),
                    "Quotes - ContractDetailsDialog - OptionsModel - Update info");
        }
    }

    /**
     * Loads the chain.
     *
     */
    private String registerListener() {
        // Chain is the settlement's name when set. Otherwise the default chain for the instrument
        // is looked up through the perpetual mapper, and null is returned when no entry or no
        // details are found.
        if (option.getSettlement() != null) {
            return option.getSettlement().getName();
        }
        else {
            final OrderCodeEntry codes = ServiceLocator.getInstance()
                    .getContractsHandler().getPerpetualMapper()
                    .getDefaultChain(getInstrument().getInstrument());
            final OptionRoot schain = (codes == null ? null : codes
                    .getDetails());
            if (schain != null) {
                return schain.getName();
            }
            return null;
        }
    }

    /**
     * Returns the type as put or call.
     *
     * @return the type.
     */
    private String populateDefaults() {
        // Only types C and P map to Call and Put; any other type gives null.
        if (option.getOptionType() == OptionType.C) {
            return Messages.getMessage("General", "Call");
        } else if (option.getOptionType() == OptionType.P) {
            return Messages.getMessage("General", "Put");
        }
        return null;
    }

    /**
     * Returns the strike value as a string.
     *
     * @param option  the option which is checked on.
     * @return the strike value.
     */
    private static String formatStrike(final ContractDetails option) {
        try {
            // Builds a string from the code, a space, seven digits of the absolute timestamp and a
            // sign, then parses it as a price. E.g. code 'X' with -1234 gives "X 0001234-";
            // 123456789 keeps only its first seven digits, "1234567".
            final char code = option.getCode();
            final long val = option.getTimestamp();

            String str = String.valueOf(Math.abs(val));
            while (str.length() < 7) {
                str = "0" + str;
            }
            if (str.length() > 7) {
                str = str.substring(0, 7);
            }

            final StringBuilder buf = StringBuilderPool.borrow();
            buf.append(code);
            buf.append(' ');
            buf.append(str);
            buf.append(val < 0 ? '-' : '+');
            final double strike = PriceCodec.parsePrice(buf.toString());
            StringBuilderPool.recycle(buf);

            Contract con = option.getUnderlying();
            if (con == null) {
                // Without an underlying, the option's getContract2 supplies the price format.
                con = option.getContract2();
            }

            return PriceConverter.formatPrice(con, strike);
        } catch (final Throwable thr) {
            /* Ingore exception */
        }
        // Any failure while decoding or formatting falls back to the raw timestamp digits, e.g.
        // "-1234".
        return String.valueOf(option.getTimestamp());
    }

    /**
     * Returns the name of the underlying contract.
     *
     * @return the text representation.
     */
    private String getDhlRange() {
        final Contract underlying = option.getUnderlying();
        // Uses the inherited notAvailable text when there is no underlying.
        return underlying == null ? notAvailable : underlying.getName();
    }

}
