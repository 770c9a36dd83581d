package CVS.whatif.plotter;

////////////////////////////////////////////////////////////////////////////
// Interface for listeners of changed underlying price values
////////////////////////////////////////////////////////////////////////////
public interface UnderlyingValueListener
{
    /**
     * Called by the UnderlyingSpinnerRow after the underlying price for the
     * row has changed.
     * @param price double
     */
    public void valueChanged(double price);
    
}//end interface UnderlyingValueListener
