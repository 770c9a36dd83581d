package whatif;

import CVS.contract.ContractDetails;
import CVS.whatif.GreeksModel;

/**
 * Supplies the per-option inputs that GreeksCalculator reads afresh on every update.
 */
public interface OptionPricer {

    double getUnderlyingPrice(ContractDetails option);


    double getOptionPrice(ContractDetails option);


    double getRate(ContractDetails option);


    double getTimeToExpiry(ContractDetails option);


    GreeksModel getModel(ContractDetails option);


    double getVolatility(ContractDetails option);
}
