package CVS.quotes.monitor;

/**
 * Listener for updates to fields
 */

interface FieldListener
{

    /**
     * a field was updated.
     */

    void onChange( QuoteModel quote, QuoteField qField );


}
