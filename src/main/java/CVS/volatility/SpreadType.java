package CVS.volatility;

/**
 * spread types: calendar spread and differential
 **/
public enum SpreadType {

    /**
     * Same constant names as PricingModel, but no code links the two enums.
     */
    CALENDAR_SPREAD, 
    DIFFERENTIAL 

} // end of SpreadType
