package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

////////////////////////////////////////////////////////////////////////////
// Handler for price updates
////////////////////////////////////////////////////////////////////////////
class PriceUpdateHandler extends LifecycleObject
{
    ///////////////////////
    // Data
    ///////////////////////
    
    // Source for underlying price
    private UnderlyingQuote priceSource;
    
    // Current value listener
    private PayoffCanvas valueListener;
    
    // Chart data listener
    private WhatIfChartPanel dataListener;
    
    // Last price value
    private PriceValue lastValue;
    
    
    ///////////////////////
    // Construction
    ///////////////////////
    
    /**
     * Initializes the update handler.
     * All parameters may be null.
     * @param uq UnderlyingQuote
     * @param view PayoffCanvas
     * @param model WhatIfChartPanel
     */
    public PriceUpdateHandler(UnderlyingQuote uq, PayoffCanvas view, WhatIfChartPanel model)
    {
        // Any of these may be null; update skips a missing listener and reads NaN from a missing
        // source.
        priceSource = uq;
        valueListener = view;
        dataListener = model;
        lastValue = null;
    }//ctor
    
    
    ///////////////////////
    // Destruction
    ///////////////////////
    
    @Override
    public synchronized void release()
    {
        if(isReleased2())
        {
            return;
        }
        // Listeners are cleared so that no later update reaches a released view or model.
        lastValue = null;
        valueListener = null;
        dataListener = null;
        super.release();
    }//end release
    
    
    ///////////////////////
    // Update
    ///////////////////////
    
    /**
     * Updates the model and the view.
     * @param rd ObjectListView
     * @param ex InputVariable
     */
    public synchronized void update(ObjectListView rd, InputVariable ex)
    {
        // Read data
        double value = readPrice(ex);
        
        // Fill price value
        if(lastValue == null)
        {
            // One PriceValue is created once and reused, so listeners receive the same object, and
            // later updates change it in place.
            lastValue = new PriceValue(ex, value);
        }
        else
        {
            lastValue.set(ex, value);
        }
        
        // Update value listener (PayoffCanvas)
        boolean update = !Double.isNaN(value);
        // Fields are copied to locals so a release between the null check and the call cannot
        // cause a NullPointerException.
        PayoffCanvas vw = valueListener;
        if(vw != null)
        {
            if(update)
            {
                vw.showPrice(lastValue);
            }
            else
            {
                // A NaN price clears the display instead of showing NaN.
                vw.clearPrice();
            }
        }
        
        // Update data model
        WhatIfChartPanel mdl = dataListener;
        if(mdl != null)
        {
            if(update)
            {
                mdl.setStrikeMarker(lastValue);
            }
            else
            {
                mdl.clearStrikeMarker();
            }
        }
    }//end update
    
    
    private double readPrice(InputVariable ex)
    {
        double value = Double.NaN;
        UnderlyingQuote src = priceSource;
        if(src != null)
        {
            // ex must not be null; a switch on a null enum throws NullPointerException.
            switch(ex)
            {
                case UNDERLYING_PRICE:
                    value = src.getPrice();
                    break;
                // Every type except UNDERLYING_PRICE reads as NaN, and update then clears the
                // price.
                default:
                    // Not supported
                    break;
            }
        }
        return value;
    }//end readPrice
    
    
    ///////////////////////
    // Accessors
    ///////////////////////
    
    /**
     * Sets the new price source.
     * @param src UnderlyingQuote
     */
    public void setPriceSource(UnderlyingQuote src)
    {
        priceSource = src;
    }//end setPriceSource
    
    
}//end class PriceUpdateHandler
