/*
 * Holds a spread quote of up to three legs (near, middle and far), each with its own instrument,
 * side, price and quantity. It also carries an estimation method and a fallback method, both of
 * type Sign2. InstrumentLeg adds one further instrument, side and price of its own.
 */
package CVS.volatility;

import CVS.contract.Contract;

/**
 * this class represent the quote details for a calendar spread - 
 * made of up to three instruments, each with its own side, price and quantity 
 **/
public class SpreadQuote 
    extends InstrumentLeg {

    /**
     * Near leg. Prices and quantities start at 0 and references at null until a setter is called.
     */
    private Contract nearInstrument; 
    private PriceType nearSide; 
    private double nearPrice;
    private long nearQuantity;

    /**
     * Middle leg, with the same four parts as the near leg.
     */
    private PriceType midSide; 
    private Contract midInstrument; 
    private double midPrice; 
    private long midQuantity;

    /**
     * Far leg, with the same four parts.
     */
    private Contract farInstrument; 
    private PriceType farSide; 
    private double farPrice; 
    private long farQuantity;

    /**
     * Both methods stay null until their setters are called; nothing here checks that they are
     * set.
     */
    private Sign2 estimationMethod; 
    private Sign2 fallbackMethod; 

    /**
     * Initialises no field, so a new quote starts with empty legs and no methods.
     */
    public SpreadQuote() {}
    /**
     * price estimation method 
     **/
    public Sign2 getEstimationMethod() { return estimationMethod; }
    /**
     * Like every setter in this class, it stores the argument as given, null included, with no
     * validation.
     */
    public void setEstimationMethod(Sign2 useSign) {
        estimationMethod = useSign;
    }
    /**
     * fall-back method 
     **/
    public Sign2 getFallbackMethod() { return fallbackMethod; }
    public void setFallbackMethod(Sign2 useSign) {
        fallbackMethod = useSign;
    }
    /**
     * near instrument 
     **/
    public Contract getNearInstrument() { return nearInstrument; }
    /**
     * Replacing a leg's instrument does not reset that leg's side, price or quantity.
     */
    public void setNearInstrument(Contract useContract) {
        nearInstrument = useContract;
    }
    public PriceType getNearSide() { return nearSide; }
    public void setNearSide(PriceType usePriceType) {
        nearSide = usePriceType;        
    }
    public double getNearPrice() { return nearPrice; }
    public void setNearPrice(double usePrice) {  
        nearPrice = usePrice; 
    }
    public long getNearQuantity() { return nearQuantity; }
    /**
     * Quantities are held as long, unlike the int quantity used by PricingRequest.
     */
    public void setNearQuantity(long useQuantity) {  
        nearQuantity = useQuantity; 
    }
    /**
     * middle instrument 
     **/
    public Contract getMidInstrument() { return midInstrument; }
    public void setMidInstrument(Contract useContract) {
        midInstrument = useContract;
    }
    public PriceType getMidSide() { return midSide; }
    public void setMidSide(PriceType usePriceType) {
        midSide = usePriceType;   
    }
    public double getMidPrice() { return midPrice; }
    public void setMidPrice(double usePrice) {  
        midPrice = usePrice; 
    }
    public long getMidQuantity() { return midQuantity; }
    /**
     * far instrument 
     **/
    public Contract getFarInstrument() { return farInstrument; }
    public void setFarInstrument(Contract useContract) {
        farInstrument = useContract;
    }
    public PriceType getFarSide() { return farSide; }
    public void setFarSide(PriceType usePriceType) {
        farSide = usePriceType;        
    }
    public double getFarPrice() { return farPrice; }
    public void setFarPrice(double usePrice) {  
        farPrice = usePrice; 
    }
    public long getFarQuantity() { return farQuantity; }

} // end of SpreadQuote
