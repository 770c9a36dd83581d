package CVS.whatif.plotter;

////////////////////////////////////////////////////////////////////////////
// Updates of one of the prices
////////////////////////////////////////////////////////////////////////////
class PriceValue
{
    ///////////////////////
    // Data
    ///////////////////////
    
    /**
     * Series type for which the current value was read.
     */
    private InputVariable seriesType;
    
    /** Price value. */
    private double value;
    
    
    public PriceValue(InputVariable vt, double v)
    {
        // The series type is stored with the value so a listener can tell which input the price
        // belongs to.
        seriesType = vt;
        value = v;
    }//ctor
    
    
    ///////////////////////
    // Update
    ///////////////////////
    
    /**
     * Sets new values.
     * @param vt InputVariable
     * @param v double
     */
    public synchronized void set(InputVariable vt, double v)
    {
        // Synchronized with getValue so a reader on another thread sees the value last written
        // here.
        seriesType = vt;
        value = v;
    }//end set
    
    
    ///////////////////////
    // Accessors
    ///////////////////////
    
    public synchronized double getValue()
    {
        return value;
    }//end getValue
    
    
}//end class PriceValue
