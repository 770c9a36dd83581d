package CVS.contract;

import java.util.Objects;

/**
 * Tick size record of a single product.
 */
public class TickSizeInfo {

    private char pfi;
    private char opfi;
    private double tickSize;
    private double otickSize;
    private Money currency;
    private Money ocurrency;
    private Security contract;

    /**
     * Requires a table reference, which is checked for null and not stored. All fields are set
     * once here, and the class has no setters.
     */
    protected TickSizeInfo(TickSizeTable tickSizeTable, Security contract2, char pfi2, char opfi2, double tickSize2, double otickSize2, Money amount, Money oamount) {
        Objects.requireNonNull(tickSizeTable);
        contract = contract2;
        pfi = pfi2;
        opfi = opfi2;
        tickSize = tickSize2;
        otickSize = otickSize2;
        currency = amount;
        ocurrency = oamount;
    }

    /**
     * Get futures price flavor indicator.
     */
    public char getPfi() {
        return pfi;
    }

    /**
     * Get option price flavor indicator.
     */
    public char getOpfi() {
        return opfi;
    }

    /**
     * Get futures tick size associated with this product.
     */
    public double getTickSize() {
        return tickSize;
    }

    /**
     * Get option tick size associated with this product.
     */
    public double getOtickSize() {
        return otickSize;
    }

    /**
     * Get futures currency associated with this product.
     */
    public Money getCurrency() {
        return currency;
    }

    /**
     * Get options currency associated with this product.
     */
    public Money getOcurrency() {
        return ocurrency;
    }
}
