package CVS.quotes.monitor;

/**
 * Listener for setting / resetting values
 */

public interface ValueListener
{

    /**
     * called when the value is set
     */

    void onValueSet( QuoteModel model, int mask );

    /**
     * called when the value is cleared
     */

    void onValueCleared( QuoteModel model, int mask );

}
