/*
 * Records which SpecialField values have already been filled, using one bit per ordinal in mask.
 * It also limits callers to ten checks in total, after which every checkFlag returns false and
 * hasRemaining reports no checks left.
 */
package CVS.quotes;

import CVS.contract.ContractFactory;
import CVS.contract.Contract;

class SubscriptionFlags {
    private int mask = 0;
    private int accessCount = 0;

    public SubscriptionFlags(Contract contract) {
        // For contracts that are not options, the underlying bit starts out set, so
        // checkFlag(OPTIONS_UNDERLYING) returns false for them from the start.
        if (!ContractFactory.getInstance().isOption(contract)) {
            this.setFlag(SpecialField.OPTIONS_UNDERLYING);
        }
    }

    public void setFlag(SpecialField field) {
        if (field == null) {
            return;
        }
        // The bit is 1 shifted left by the ordinal, so EXPIRATION_DATE maps to 1 and
        // OPTIONS_UNDERLYING to 2.
        int bit = 1 << field.ordinal();
        this.mask |= bit;
    }

    // True while the field's bit is still unset; every check uses up one of the allowed attempts.
    public boolean checkFlag(SpecialField field) {
        if (field != null && this.hasRemaining()) {
            // The counter goes up even when the bit is already set, so checks for finished fields
            // still use up the allowance.
            ++this.accessCount;
            int bit = 1 << field.ordinal();
            return (this.mask & bit) != bit;
        }
        return false;
    }

    public boolean hasRemaining() {
        return this.accessCount < 10;
    }
}
