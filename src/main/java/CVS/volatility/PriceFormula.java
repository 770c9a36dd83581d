package CVS.volatility;

import CVS.contract.ContractDetails;

/**
 * this interface describes a price calculation 
 * for an instrument 
 **/
interface PriceFormula { 

    /**
     * Same signature as PriceFunction, but visible only inside this package.
     */
    public double calculate(ContractDetails useInstrument, 
                            VolSamplePoint useSample, 
                            EstimationState useState, DebugContext useContext);

} // end of PriceFormula
