/*
 * Interface through which PortfolioAggregator reads per-option fair value and greeks; in
 * WhatIfCalculator, GreekSourceAdapter serves it.
 */
package whatif;

import CVS.contract.ContractDetails;

public interface GreekSource {

    public double getFairValue(ContractDetails option);


    public double getDelta(ContractDetails option);


    public double getVega(ContractDetails option);


    public double getGamma(ContractDetails option);

    public double getRho(ContractDetails option);
}
