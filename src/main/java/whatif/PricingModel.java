/*
 * Per-contract market inputs for what-if valuation; WhatIfCalculator uses its underlying price as
 * the market price of positions that are not ContractDetails.
 */
package whatif;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

public interface PricingModel {

    double getUnderlyingPrice(Contract contract);


    double getOptionPrice(ContractDetails contract);


    double getVolatility(ContractDetails contract);


    double getRate(ContractDetails contract);


    double getTimeToExpiry(ContractDetails contract);


    CVS.G.greeks.PricingModel getKind(ContractDetails contract);
}
