package CVS.whatif.plotter;

////////////////////////////////////////////////////////////////////////////
// Source for underlying price
////////////////////////////////////////////////////////////////////////////
class UnderlyingQuote
{
    ///////////////////////
    // Data
    ///////////////////////
    
    // Current underlying price
    private double price;
    
    
    /**
     * The price is fixed at construction; a new price means a new quote passed to setPriceSource.
     */
    public UnderlyingQuote(double pr)
    {
        price = pr;
    }//ctor
    
    
    public double getPrice()
    {
        return price;
    }//end getPrice
    
    
}//end class UnderlyingQuote
