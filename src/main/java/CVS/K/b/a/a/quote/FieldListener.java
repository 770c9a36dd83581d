package CVS.k.b.a.a.quote;

import CVS.quotes.QuoteData;

public interface FieldListener
{
    /**
     * Callback carrying the quote, the field name and the field's value as text.
     */
    void onValueChanged(QuoteData quote, String field, String value);
}
