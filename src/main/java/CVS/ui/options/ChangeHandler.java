/*
 * Callback taking a symbol, its quote model and the option column that was the source.
 */
package CVS.ui.options;

import CVS.quotes.QuoteModel;

interface ChangeHandler {
    void onChange(String symbol, QuoteModel model, OptionColumn src);
} // interface ChangeHandler
