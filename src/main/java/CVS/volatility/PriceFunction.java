package CVS.volatility;

import CVS.contract.ContractDetails;

/**
 * this interface describes a price calculation 
 * for an instrument 
 **/
public interface PriceFunction { 

    /**
     * Same signature as PriceFormula, but public, so it can be implemented outside this package.
     */
    public double calculate(ContractDetails useInstrument, 
                            VolSamplePoint useSample, 
                            EstimationState useState, 
                            DebugContext useContext);

} // end of PriceFunction
