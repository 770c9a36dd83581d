package CVS.quotes;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Information on a leg in the spread.
 */
class SpreadLeg
{
    /**
     * The instrument for this leg. 
     * Could be null.
     */
    private Contract instrument;
        
    /**
     * The weight for this leg (like 3 will have
     * 3 contracts long, -2 2 contracts short, 2.87
     * 2.87 contracts long)
     */
    double weight;
    
    public double bidPrice;
    public double askPrice;

    public double bidLimit;
    public double askLimit;
    
    /**
     * Creates a new instance of SpreadLeg
     */
    public SpreadLeg(SpreadQuote owner, Contract instrument, double weight)
    {
        // The owner is only checked for null and is not kept.
        owner = Objects.requireNonNull(owner);
        
        // Prices and limits start as NaN, so spread prices and quantities read as unavailable
        // until both sides are set for every contract leg.
        this.bidPrice = Double.NaN;
        this.askPrice = Double.NaN;
        this.bidLimit = Double.NaN;
        this.askLimit = Double.NaN;
        
        // A null instrument marks a constant term whose weight is added as is.
        this.instrument = instrument;
        this.weight = weight;
    }

    /**
     * @return the instrument
     */
    public Contract getInstrument() {
        return this.instrument;
    }

    /**
     * @return the weight
     */
    public double getWeight() {
        return this.weight;
    }
}
