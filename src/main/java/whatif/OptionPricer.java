/*
 * Per-option market inputs that GreeksCalculator.computeGreeks reads before each greeks update:
 * prices, rate, time to expiry, model and volatility.
 */
package whatif;

import CVS.contract.ContractDetails;

public interface OptionPricer {

    double getUnderlyingPrice(ContractDetails option);


    double getOptionPrice(ContractDetails option);


    double getRate(ContractDetails option);


    double getTimeToExpiry(ContractDetails option);


    CVS.G.greeks.PricingModel getModel(ContractDetails option);


    double getVolatility(ContractDetails option);
}
