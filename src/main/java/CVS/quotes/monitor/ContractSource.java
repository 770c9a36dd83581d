/*
 * Supplies a contract and receives notice when its price changes.
 */
package CVS.quotes.monitor;

import CVS.contract.Contract;

public abstract interface ContractSource {

    public abstract Contract getUnderlying();

    public abstract void onPriceChanged();
}
