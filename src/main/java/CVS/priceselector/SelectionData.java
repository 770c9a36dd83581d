/*
 * Quote, format and steps shared by a PriceSelection and every copy made by withLevel; the
 * PriceSelection constructors set the fields.
 */
package CVS.priceselector;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class SelectionData {
    public QuoteModel quote;
    public char formatChar;
    public double[] steps;

    SelectionData(PriceSelection selection) {
        Objects.requireNonNull(selection);
    }
}
