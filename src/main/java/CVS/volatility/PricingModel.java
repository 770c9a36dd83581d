package CVS.volatility;

/**
 * pricing models: calendar spread and differential
 **/
public enum PricingModel {

    CALENDAR_SPREAD, 
    DIFFERENTIAL 
    
} // end of PricingModel
