/*
 * Holds the inputs of one deviation calculation: instrument, quantity, side, initial price, trade
 * parameters, and a DeviationSettings built from the remaining constructor arguments. equals hands
 * all six values to the other key's matches, and hashCode combines the same six, so equal keys
 * hash alike. toString builds its description once on the first call and then returns the cached
 * text. The description is built once, so changes made later through the settings object returned
 * by getSettings do not appear in it.
 */
package CVS.deviation;

import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * The inputs of a deviation calculation.
 * <p>
 * Also used as the key for caching deviation results.
 */
public class DeviationKey2 {

    /**
     * The tradable instrument.
     */
    private Contract instrument;

    /**
     * Order quantity.
     */
    private int quantity;

    /**
     * The side of the order.
     */
    private Side side;

    /**
     * The initial price.
     */
    private double price;

    /**
     * The trade parameters.
     */
    private Money tradeParams;

    /**
     * The return on investment settings.
     * <p>
     * Directly used for the comparisons and hash code.
     */
    private DeviationSettings settings;

    /**
     * The cached string description for the results instance.
     */
    private String cachedDescription;

    /**
     * Makes an ROI deviation set.
     */
    public DeviationKey2(Contract instrument, int quantity, Side side,
            double price, Money tradeParams, boolean isRoi,
            double offset, TrendDirection direction,
            DeviationMode unitType, double unitValue, int decimals) {
        this.instrument = instrument;
        this.quantity = quantity;
        this.side = side;
        this.price = price;
        this.tradeParams = tradeParams;

        // Each key builds its own settings object, which equals and hashCode then compare by
        // value.
        settings = new DeviationSettings();
        settings.setDecimals(decimals);
        settings.setRoi(isRoi);
        settings.setOffset(offset);
        settings.setDirection(direction);
        settings.setUnit(unitType, unitValue);
    }

    /**
     * Compares this key with the given values.
     */
    public boolean matches(Contract instrument, int quantity, Side side,
            double orderPrice, Money tradeParams,
            DeviationSettings settings) {

        // The quantity is compared first because it is the cheapest check.
        if (this.quantity != quantity) {
            return false;
        }

        // A null instrument on this key throws here; equals catches that and answers false.
        if (! (this.instrument.equals(instrument))) {
            return false;
        }

        if (this.side != side) {
            return false;
        }


        // Double.compare treats NaN as equal to NaN, so leg keys built with a NaN price can still
        // match. It also treats 0.0 and -0.0 as different, which agrees with Double.hashCode.
        if (Double.compare(this.price, orderPrice) != 0) {
            return false;
        }

        if (! this.tradeParams.equals(tradeParams)) {
            return false;
        }

        if (! this.settings.equals(settings)) {
            return false;
        }

        return true;
    }

    /**
     * Compares all the key values.
     */
    @Override
    public boolean equals(Object other) {
        try {
            if (other == null) {
                return false;
            }
            else if (other == this) {
                return true;
            }

            if (! (other instanceof DeviationKey2)) {
                return false;
            }

            DeviationKey2 test = (DeviationKey2) other;

            // The comparison runs from the other key's side, against this key's values.
            return test.matches(this.instrument, this.quantity,
                    this.side, this.price, this.tradeParams,
                    this.settings);
        }
        catch (Throwable e) {
            // Any exception during comparison counts as not equal.
            return false;
        }
    }

    /**
     * Hashes the data used by {@link #equals}.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Objects.hashCode maps null fields to 0, so hashing does not throw on null members.
        result = prime * result + Objects.hashCode(instrument);
        result = prime * result + Objects.hashCode(tradeParams);
        result = prime * result + Double.hashCode(price);
        result = prime * result + Integer.hashCode(quantity);
        result = prime * result +
                 Objects.hashCode(settings);
        result = prime * result + Objects.hashCode(side);
        return result;
    }

    /**
     * @return the instrument
     */
    public Contract getInstrument() {
        return instrument;
    }

    /**
     * @return the tradeParams
     */
    public Money getTradeParams() {
        return tradeParams;
    }

    /**
     * @return the initial price.
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return the quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * @return the side
     */
    public Side getSide() {
        return side;
    }

    /**
     * @return the settings
     */
    public DeviationSettings getSettings() {
        return settings;
    }

    /**
     * For debugging display.
     */
    @Override
    public String toString() {
        // The description is built on the first call only; later calls return the same string.
        if (cachedDescription == null) {
            cachedDescription = describe();
        }
        return cachedDescription;
    }

    /**
     * Inputs description.
     * @return the inputs description.
     */
    private String describe() {
        // The pooled builder is recycled after its text is taken. If appending fails, the partial
        // text built so far is returned.
        StringBuilder buffer = StringBuilderPool.borrow();
        try {
            buffer.append('[');
            buffer.append(instrument);
            buffer.append(", ");
            buffer.append(tradeParams);
            buffer.append(", ");
            buffer.append(side);
            buffer.append(", ");
            buffer.append(quantity);
            buffer.append(", ");
            buffer.append(price);
            buffer.append(", ");
            buffer.append(settings.getDecimals());
            buffer.append(", ");
            // With ROI set, the text shows "ROI" in place of the offset value.
            if (settings.isRoi()) {
                buffer.append("ROI");
            }
            else {
                buffer.append(settings.getOffset());
            }
            buffer.append(", ");
            buffer.append(settings.getDirection());
            buffer.append(", ");
            buffer.append(settings.getUnitType());
            buffer.append(", ");
            buffer.append(settings.getUnitValue());
            buffer.append(']');
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - represent deviations params");
        }

        String result = buffer.toString();
        StringBuilderPool.recycle(buffer);

        return result;
    }

}
