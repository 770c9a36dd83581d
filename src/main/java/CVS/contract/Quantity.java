/*
 * Holds a signed long amount and an OptionType unit; both are fixed at construction.
 */
package CVS.contract;

public class Quantity {
    private long amount;
    private OptionType unit;

    public Quantity(long amount, OptionType unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long getAmount() {
        return this.amount;
    }

    public OptionType getUnit() {
        return this.unit;
    }

}
