/*
 * Callback for one quote field changing to a new text value.
 */
package CVS.k.b.a.a.quote;

import CVS.quotes.QuoteModel;

public interface FieldListener
{
    void onValueChanged(QuoteModel quote, String field, String value);
}
