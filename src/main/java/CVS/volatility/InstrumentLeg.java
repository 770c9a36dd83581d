package CVS.volatility;

import CVS.contract.Contract;

/**
 * basic class to represent an "instrument leg": 
 * a "leg" is composed of "instrument + side + price". 
 **/
public class InstrumentLeg 
    extends EstimationMethodParser {

    /**
     * Instrument and side start null and price starts at 0.0 until set. The class extends
     * EstimationMethodParser.
     */
    private Contract instrument; 
    private PriceType side;
    private double price; 

    public InstrumentLeg() {}
    /**
     * leg instrument 
     **/
    public Contract getInstrument() { return instrument; }
    public void setInstrument(Contract useContract) {
        instrument = useContract;
    }
    public PriceType getSide() { return side; }
    public void setSide(PriceType usePriceType) {
        side = usePriceType;        
    }
    public double getPrice() { return price; }
    public void setPrice(double usePrice) {  
        price = usePrice; 
    }

} // end of InstrumentLeg
