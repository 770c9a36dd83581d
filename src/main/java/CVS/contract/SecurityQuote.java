/*
 * Holds a contract's quoted price, cap amount and delayed flag, all fixed at construction.
 */
package CVS.contract;

import CVS.LifecycleObject;

public class SecurityQuote extends LifecycleObject {
    private Contract security;
    private Money price;
    private Money cap;
    private boolean delayed;

    public SecurityQuote(Contract security, Money price, Money cap, boolean delayed) {
        this.security = security;
        this.price = price;
        this.cap = cap;
        this.delayed = delayed;
    }

    @Override
    public void release() {
        // A second release returns early; the first drops the contract and money references before
        // the base release.
        if (isReleased2()) {
            return;
        }
        this.security = null;
        this.price = null;
        this.cap = null;
        super.release();
    }

    public Contract getSecurity() {
        return this.security;
    }

    public Money getPrice() {
        return this.price;
    }

    public Money getCap() {
        return this.cap;
    }

    public boolean isDelayed() {
        return this.delayed;
    }
}
