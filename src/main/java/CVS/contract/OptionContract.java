package CVS.contract;

import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

/**
 * Contract for standard options.
 */
public class OptionContract extends ComContract implements Referenceable, ContractDetails {
    /**
     * Create an option contract.
     *
     * @param future    the underlying future contract
     * @param optionType the type of option
     * @param strike    the strike price.
     */
    public OptionContract(InstrumentHolder future, OptionType optionType, long strike) {
        // The three constructors differ only in whether settings or expiry is given; the other
        // stays null. All take instrument, pricing and settings from the future.
        super(future.getInstrument(), future.getPricing(), future.getSettings());
        this.underlying = future;
        this.optionRight = optionType;
        this.strike = strike;
        this.root = null;
        this.expiry = null;

        // Called only after every field has been assigned.
        resetCache();
    }

    /**
     * Create an option contract.
     *
     * @param future    the underlying future contract
     * @param settings  the identifier of the option settings.
     * @param optionType the type of option
     * @param strike    the strike price.
     */
    public OptionContract(InstrumentHolder future, OptionRoot settings, OptionType optionType, long strike) {
        super(future.getInstrument(), future.getPricing(), future.getSettings());
        this.underlying = future;
        this.optionRight = optionType;
        this.strike = strike;
        this.root = settings;
        this.expiry = null;

        resetCache();
    }

    /**
     * Create an option contract.
     *
     * @param future       the underlying future contract
     * @param expiry       the expiry of the option
     * @param optionRight the type of option
     * @param strike       the strike price.
     */
    public OptionContract(InstrumentHolder future, Maturity expiry, OptionType optionRight, long strike) {
        super(future.getInstrument(), future.getPricing(), future.getSettings());
        this.underlying = future;
        this.optionRight = optionRight;
        this.strike = strike;
        this.root = null;
        this.expiry = expiry;

        resetCache();
    }

    /**
     * Return the underlying future contract.
     */
    @Override
    public Contract getContract2() {
        return (Contract) underlying;
    }

    /**
     * Resolve the underlying contract for this option, falling back to the future contract.
     */
    @Override
    public Contract getUnderlying() {
        Contract result = null;

        try {
            // The server's resolution is tried first, then the future. On an exception the error
            // is reported and null is returned.
            result = ServerAPI.getInstance().getContractsHandler().getMappedContract(this);
            if (result == null) result = getContract2();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options - determine underlying contract for: " + toString());
        }

        return result;
    }

    /**
     * Return the type of option.
     */
    @Override
    public OptionType getOptionType() {
        return optionRight;
    }

    /**
     * Return the settlement.
     */
    @Override
    public OptionRoot getSettlement() {
        return root;
    }

    /**
     * Return the expiry of the option.
     */
    @Override
    public Maturity getReference() {
        return expiry;
    }

    /**
     * Return the strike price
     */
    @Override
    public long getTimestamp() {
        // This value is the strike price.
        return strike;
    }

    /**
     * Create a storage for the option price.
     */
    @Override
    protected CharDoublePair createPriceRecord() {
        Security instrument = getInstrument();
        // Starts from the instrument's yield. Without an instrument, it falls back to the unit for
        // the ' ' code.
        if (instrument != null) return (new CharDoublePair(instrument.getYieldCode(), instrument.getYieldValue()));
        return (new CharDoublePair(' ', PriceCodec.getUnit(' ')));
    }

    /**
     * Save the option price in the underlying instrument.
     */
    @Override
    protected void storePriceRecord(CharDoublePair pair) {
        Security instrument = getInstrument();
        if (instrument != null) instrument.setYield(pair.getSymbol(), pair.getValue());
    }


    @Override
    public char getCode() {
        return instrument.getSpreadCode();
    }

    @Override
    public double getPrice() {
        return instrument.getSpreadValue();
    }

    @Override
    public String getFullName() {
        // The absolute strike is zero-padded to seven digits, and longer values keep their first
        // seven. A minus sign follows for a negative strike. With spread code c, -1250 gives "c
        // 0001250-" and 12345678 gives "c 1234567".
        String fName = String.valueOf(Math.abs(strike));
        while (fName.length() < 7) fName = '0' + fName;
        if (fName.length() > 7) fName = fName.substring(0, 7);

        StringBuilder side = new StringBuilder();
        side.append(instrument.getSpreadCode()).append(' ').append(fName);
        if (strike < 0) side.append('-');

        return side.toString();
    }

    @Override
    public Money getDefaultCurrency() {
        // Without an instrument the default is 1.0 USD.
        return (instrument != null ? instrument.getFee() : new Money(CurrencyCode.USD, 1.0));
    }

    /**
     * Use the inherited string form.
     */
    @Override
    public String toString() {
        return super.toString();
    }


    private InstrumentHolder underlying;
    private OptionType optionRight;
    private long strike;
    private OptionRoot root;
    private Maturity expiry;
}
