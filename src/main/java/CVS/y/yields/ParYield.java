package CVS.y.yields;

import CVS.contract.Contract;

/**
 * Contract for a par yield, tied to the bond it was built from.
 */
public class ParYield extends Contract
{
    /**
     * <p>Stores the bond on which this ParYield is based.</p>
     */
    private Contract bond;

    /**
     * <p>Constructs a ParYield contract with the
     * given ParYield details and the given bond contract.</p>
     */
    public ParYield (ParYieldDetails details, Contract bond)
    {
        super (details);
        this.bond = bond;
    }

    /**
     * Releases all the resources used by this contract.
     */
    @Override
    public void release ()
    {
        // A second call returns early, so the superclass release runs only once.
        if (isReleased2())
            return;

        // After release getBond returns null.
        this.bond = null;
        
        super.release();
    }

    /**
     * Returns the label for this par yield.
     *
     * @return The symbol of the instrument of this par yield.
     */
    public String getLabel ()
    {
        // This symbol is the name passed to ParYieldDetails, for example "%US10Y" for country "US"
        // and priority 10.
        return getInstrument().getSymbol();
    }
    
    /**
     * <p>Returns the bond contract on which this ParYield is based.</p>
     *
     * @return The bond contract for the ParYield.
     */
    public Contract getBond ()
    {
        return this.bond;
    }
    
    /**
     * Return the rank for this yield.
     * 
     * @return The rank for this yield.
     */
    public int getRank () {
        // Assumes the instrument is a ParYieldDetails; any other instrument throws
        // ClassCastException.
        return ((ParYieldDetails)getInstrument()).getPriority ();
    }
    
    /**
     * Return the country for this yield.
     * 
     * @return The country for this yield
     */
    public String getCountry () {
        return ((ParYieldDetails)getInstrument()).getCountry();
    }

    /**
     * Computes a hash key for the object.
     *
     * @return The computed hash key.
     */
    @Override
    public int hashCode ( )
    {
        // Hashing and equality both come from Contract; equals only adds the type check, so the
        // two stay consistent.
        return super.hashCode ();
    }

    /**
     * Checks if two instances are equal.
     *
     * @param another   The other instance.
     *
     * @return <code>true</code> The other instance represents the same value
     *         as this instance. <code>false</code> Otherwise.
     */
    @Override
    public boolean equals ( Object another )
    {
        if (another == null)
            return false;
        if (another == this)
            return true;
        if (another instanceof ParYield)
            return super.equals(another);
        else
            return false;
    }
}
