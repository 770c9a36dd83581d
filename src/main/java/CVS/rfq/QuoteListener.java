package CVS.rfq;

import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

/**
 * 
 * Listens for notifications of the QuoteModel's of the registered
 * contracts and notifies the triggers of the owner.
 */
class QuoteListener 
    implements SyntheticQuoteListener
{
    
    final QuoteRegistry owner;
    
    
    QuoteListener(QuoteRegistry owner) {
        this.owner = owner;
    }
        
    
    /**
     *   When an underlying is updated - notify the listeners of the owner.
     * 
     * @param quote
     * @param legs
     */
    @Override
    public void onUnderlyingUpdated(QuoteModel quote, CVS.collections.ObjectListView legs)
    {
        // Only underlying updates reach the owner's triggers. The field callbacks below do
        // nothing.
        owner.notifyListeners();
    }

    
    /**
     *   Field changes are ignored.
     */
    @Override
    public void onFieldInserted(QuoteModel quote, String fieldName, double newValue, long dt, int shift)
    {
    }
    
    
    @Override
    public void onFieldReplaced(QuoteModel quote, String fieldName, double value, double newValue, long dt, int shift)
    {
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String fieldName, double value, long dt, int shift)
    {
    }
}
