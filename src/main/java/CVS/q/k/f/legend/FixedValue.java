/*
 * A Money whose setAmount ignores every write, keeping the amount given at construction.
 */
package CVS.q.k.f.legend;

import CVS.contract.CurrencyCode;
import CVS.contract.Money;

class FixedValue
extends Money {
    FixedValue(CurrencyCode currency, double amount) {
        super(currency, amount);
    }

    @Override
    public void setAmount(double amount) {
        // -- Constant value only. ----------- //
    }

}
