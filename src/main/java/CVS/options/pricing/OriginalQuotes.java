/*
 * Supplies baseline prices and volatilities; PriceStore implements it and DeviationCalculator
 * reads from it.
 */
package CVS.options.pricing;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public interface OriginalQuotes {
    public double getOriginalPrice(Contract contract);

    public double getOriginalVolatility(ContractDetails option);
}
