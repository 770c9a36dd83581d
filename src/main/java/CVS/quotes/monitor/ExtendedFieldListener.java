package CVS.quotes.monitor;

import CVS.data.QuoteSnapshot;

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

    void onChangeWith( QuoteModel model, QuoteSnapshot clone );

    /**
     * clear.
     */

    void onClear();

}
