/*
 * Describes an option on a stock, ETF or index: it is itself a StockInstrument for the option
 * symbol, keeps a separate StockInstrument as underlying, and holds strike, option type, root and
 * an underlying date. Prices go through the instrument's yield and spread values, falling back to
 * a blank code and PriceCodec's unit for ' ' when there is no instrument.
 */
package CVS.contract;

import CVS.util.DateTime;

/**
 * Option descriptor for stocks/etf/indexes
 */
public class OptionPosition extends StockInstrument implements ContractDetails {
    public OptionPosition(ExchangeSymbol symbol) {
        super(symbol);
        // Both underlying references start as the same StockInstrument, built from the option's
        // own symbol.
        this.defaultUnderlying = new StockInstrument(symbol);
        this.currentUnderlying = defaultUnderlying;
    }

    public OptionPosition(ExchangeSymbol symbol, DateTime underlyingContract, OptionRoot rootSymbol, OptionType optionType, long strikePrice) {
        this(symbol);

        // option details

        this.optionRight = optionType;
        this.strike = strikePrice;
        this.underlyingContract = underlyingContract;
        this.root = rootSymbol;

        resetCache();
    }

    @Override
    public Contract getContract2() {
        return defaultUnderlying;
    }

    /**
     * Returns the current underlying.
     */
    @Override
    public Contract getUnderlying() {
        return currentUnderlying;
    }

    @Override
    public OptionType getOptionType() {
        return optionRight;
    }

    @Override
    public OptionRoot getSettlement() {
        return root;
    }

    @Override
    public long getTimestamp() {
        return strike;
    }

    public DateTime getUnderlyingDate() {
        return underlyingContract;
    }


    /**
     * Create a storage for the option price.
     */
    @Override
    protected CharDoublePair createPriceRecord() {
        Security instrument = getInstrument();
        // The record starts from the instrument's yield code and value, and storePriceRecord
        // writes it back the same way.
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
        // Falls back to a blank code when there is no instrument.
        return (getInstrument() != null ? getInstrument().getSpreadCode() : ' ');
    }

    @Override
    public double getPrice() {
        return (getInstrument() != null ? getInstrument().getSpreadValue() : PriceCodec.getUnit(' '));
    }

    @Override
    public String getFullName() {
        // Example: strike 1250 with spread code C gives "C 0001250"; strike -42 gives "C
        // 0000042-"; a strike with more than seven digits keeps its first seven.
        String fName = String.valueOf(Math.abs(strike));
        while (fName.length() < 7) fName = '0' + fName;
        if (fName.length() > 7) fName = fName.substring(0, 7);

        StringBuilder sName = new StringBuilder();
        sName.append(instrument.getSpreadCode()).append(' ').append(fName);
        if (strike < 0) sName.append('-');

        return sName.toString();
    }

    @Override
    public Money getDefaultCurrency() {
        Security instrument = getInstrument();
        // Without an instrument the fee defaults to 1.0 in US dollars.
        return (instrument != null ? instrument.getFee() : new Money(CurrencyCode.USD, 1.0));
    }

    private long strike;
    private OptionType optionRight;
    private DateTime underlyingContract;
    private OptionRoot root;
    private StockInstrument defaultUnderlying;
    private StockInstrument currentUnderlying;
}
