package CVS.volatility;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.G.greeks.PricingModel;

/**
 * this class holds the required elements (data) to run a pricing: 
 * instrument, sides, prices, underlying and model 
 **/
public class PricingRequest 
    extends EstimationMethodParser {

    /**
     * Public mutable fields with no validation. Unset fields keep the Java defaults: null, 0 or
     * 0.0.
     */
    public ContractDetails instrument; 
    public PriceType side; 
    public double price; 
    public Contract underlying;
    public PriceType fallbackSide; 
    public double fallbackPrice; 
    public double weight; 
    public PricingModel model;
    public double volatility; 
    public int quantity;

} // end of PricingRequest
