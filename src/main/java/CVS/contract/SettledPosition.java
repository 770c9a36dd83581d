/*
 * A Strategy rebuilt from another strategy's instrument, legs and category, together with a
 * Quantity. The source strategy is kept and returned by getContract2. The quantity's amount is
 * returned by getTimestamp and its unit by getOptionType, and it also feeds the position name.
 * Price records are read from and written to the instrument's yield fields, and getUnderlying asks
 * the contracts handler for the contract mapped to this position.
 */
package CVS.contract;

import CVS.quotes.ContractsApi;
import CVS.quotes.ServerAPI;

public class SettledPosition extends Strategy implements ContractDetails {

    private Strategy underlying;
    private Quantity quantity;

    SettledPosition(Strategy source, Quantity quantity) {
        // The source must be non-null, and its instrument must be an Instrument, since it is cast
        // here.
        super((Instrument) source.getInstrument(), source.getLegs(), source.getCategory());
        this.underlying = source;
        this.quantity = quantity;
        resetCache();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Contract getContract2() {
        return this.underlying;
    }

    public Quantity getQuantity() {
        return this.quantity;
    }

    @Override
    public Contract getUnderlying() {
        ContractsApi contractsApi = ServerAPI.getInstance().getContractsHandler();
        Contract result = contractsApi.getMappedContract(this);
        return result;
    }

    @Override
    public OptionType getOptionType() {
        return this.quantity.getUnit();
    }

    @Override
    public OptionRoot getSettlement() {
        return null;
    }

    /**
     * Returns the quantity's amount, the same count that getFullName prints.
     */
    @Override
    public long getTimestamp() {
        return this.quantity.getAmount();
    }

    /**
     * With no instrument, the record falls back to the blank code and the unit value PriceCodec
     * gives for it.
     */
    @Override
    protected CharDoublePair createPriceRecord() {
        Security instrument = super.getInstrument();
        if (instrument != null) {
            return new CharDoublePair(instrument.getYieldCode(), instrument.getYieldValue());
        }
        return new CharDoublePair(' ', PriceCodec.getUnit(' '));
    }

    /**
     * Without an instrument the pair is dropped silently.
     */
    @Override
    protected void storePriceRecord(CharDoublePair pair) {
        Security instrument = super.getInstrument();
        if (instrument != null) {
            instrument.setYield(pair.getSymbol(), pair.getValue());
        }
    }

    /**
     * getCode, getPrice and getFullName read the instrument field with no null check, unlike the
     * yield and fee methods.
     */
    @Override
    public char getCode() {
        return this.instrument.getPriceCode();
    }

    @Override
    public double getPrice() {
        return this.instrument.getPriceValue();
    }

    @Override
    public String getFullName() {
        // The sign is dropped here and added back as a trailing '-', giving the price code, a
        // space, seven digits and an optional '-'. With code 'A' and count -42 the name is "A
        // 0000042-".
        long count = this.quantity.getAmount();
        String positionCount = String.valueOf(Math.abs(count));
        while (positionCount.length() < 7) {
            positionCount = "0" + positionCount;
        }
        // Counts longer than seven digits keep only their first seven digits, so 12345678 is
        // printed as 1234567.
        if (positionCount.length() > 7) {
            positionCount = positionCount.substring(0, 7);
        }
        String name = this.instrument.getPriceCode() + " " + positionCount;
        if (count < 0) {
            name = name + "-";
        }
        return name;
    }

    @Override
    public Money getDefaultCurrency() {
        Security instrument = super.getInstrument();
        // Without an instrument the default is one US dollar.
        return (instrument != null) ? instrument.getFee() : new Money(CurrencyCode.USD, 1.0);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
