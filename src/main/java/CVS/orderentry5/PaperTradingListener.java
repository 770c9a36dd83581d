/*
 * Watches for the Paper Trading property. On each change it sets or clears the view's paper-trade
 * watermark painter and queues a RepaintTask to redraw the view.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.watermark.Watermarks;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

class PaperTradingListener implements PropertyListener
{
    /*===========================================[ MEMBER VARIABLES ]=============*/

    final TicketEntryContentPane view;
    
    /*===========================================[ CONSTRUCTORS ]=================*/
    
    PaperTradingListener(TicketEntryContentPane view)
    {
        if( view == null )
            throw new NullPointerException();
        
        this.view = view;
    }
    
    /*===========================================[ INTERFACE METHODS ]============*/
    
    @Override
    public void propertyChanged(Property property)
    {
        // Changes to any other property are ignored.
        if( property.getName().equals("Paper Trading") )
        {
            // The painter is replaced on the calling thread, while the repaint is posted for later
            // through SwingUtils.invokeLater.
            view.overlayPainter = view.isPaperTrading() ? Watermarks.createPaperTrade() : null;
            SwingUtils.invokeLater(new RepaintTask(this) );
        }
    }
}
