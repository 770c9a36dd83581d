/*
 * Supplies PnlAggregator with market prices, option fair values and currency factors; a NaN from
 * any of them drops the position.
 */
package whatif;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public interface PriceSource {

    public double getPrice(Contract contract);


    public double getFairValue(ContractDetails contract);


    public double getCurrencyFactor(Contract contract);
}
