package CVS.volatility;

import CVS.contract.Contract;

/**
 * this interface describes a method having a name and able to 
 * price an instrument.
 **/
interface PricingMethod { 

    /**
     * name of the method 
     **/
    public String getName();
    /**
     * value of the passed instrument 
     **/
    public double computePrice(Contract useInstrument, 
                               PricingContext useContext, 
                               DebugContext useDebug);
    /**
     * greek for the given instrument 
     **/
    public double computeGreek(Contract useInstrument, 
                               PricingContext useContext, 
                               DebugContext useDebug);

} // end of PricingMethod
