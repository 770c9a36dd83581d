package CVS.quotes.monitor;



/**
 * Extended variant, offering listener for the other operation.
 */

interface ExtendedFieldListener extends FieldListener
{


    /**
     * reset.
     */

    void onReset();


    /**
     * change
     */

    void onChangeWith( QuoteModel model, CVS.quotes.QuoteModel clone );

    /**
     * clear.
     */

    void onClear();

}
