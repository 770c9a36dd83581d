package CVS.volatility;

/**
 * possible values (units) of volatility, 
 * expressed in percent or in absolute value 
 **/
public enum VolatilityUnit {

    /**
     * absolute value 
     **/
    ABSOLUTE, 
    /**
     * percent rate 
     **/
    PERCENT;

} // end of VolatilityUnit
