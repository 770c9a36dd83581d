/*
 * Fills one table row from a DlDerivative quote and its LongShortReporter record. Unlike the
 * strike-based adapters, its fixed column is Ratio, taken from the quote's quantity, next to
 * Exchange, Issuer and Maturity. Bid, Ask, Last and Change come from the record through the base
 * helpers. labelFor adds no codes of its own, so only those four columns are refreshed by updates,
 * and the Ratio cell changes only when the table asks again.
 */
package CVS.quote.display;

import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;
import CVS.quotes.QuoteModel;
import CVS.reports.derivative.LongShortReporter;
import CVS.util.ErrorReporter;

public class RatioDisplayAdapter extends AbstractQuoteAdapter {
    
    private DlDerivative quote;
    private LongShortReporter record;
    
    public RatioDisplayAdapter(DlDerivative quote) { 
        this.quote = quote;
    }   
    
    @Override
    public void release() {
        if ( isReleased() ) {
            return;
        }
        super.release();
        
        // Cleared after super.release, which has already run the overridden detach.
        quote = null;
    }
    
    @Override
    public Object fieldValue(String columnName) {
        if ( columnName == null ) {
            return null;
        }
        
        // Any exception is reported with this class and the cell becomes null.
        try {
            if ( columnName.equals("Ratio") ) {
                // Returns the quantity as is, not formatted text, unlike the other columns.
                return quote.getQuantity();
            }

            if ( columnName.equals("Exchange") ) {
                return exchangeLabel();
            }
            if ( columnName.equals("Issuer") ) {
                return issuerText();
            }

            /* dynamics */

            if ( columnName.equals("Bid") ) {
                return bidText();
            }
            if ( columnName.equals("Ask") ) {
                return askText();
            }
            if ( columnName.equals("Last") ) {
                return lastText();
            }
            if ( columnName.equals("Change") ) {
                return changeText();
            }
           
            if ( columnName.equals("Maturity") ) {
                SettlementDate settlementDate = quote.getSettlementDate();
                // A null date falls through and returns null.
                if ( settlementDate != null ) {
                    return settlementDate.toLongString();
                }
            }

            if ( columnName.equals("Order Entry") ) {
                // Order Entry is always shown as an empty string.
                return "";
            }
        } catch ( Exception x ) {
            ErrorReporter.report(x, getClass());
        }
        
        return null;
    }

    /**
     * Code "AB" with issuer "Bank" gives "AB:Bank"; a null issuer yields the code alone.
     */
    private String issuerText() {
        String exchange = quote.getCode();
        String issuer = quote.getIssuerName();
        if ( issuer == null ) {
            return exchange;
        }
        
        return exchange + ":" + issuer;
    }
    
    @Override
    protected String labelFor(String name) {

        // Only the base codes map to columns; other field codes give null column names.
        return super.labelFor(name);
    }
    
    @Override
    public StrikeQuote getQuote() {
        return quote;
    }

    @Override
    public QuoteModel getRecord() {
        return record;
    }

    @Override
    public void attachTo(QuoteModel symbol) {
        super.attachTo(symbol);
        
        // The symbol must be a LongShortReporter; it serves as the record for the dynamic columns
        // until detach.
        record = (LongShortReporter)symbol;
    }
    
    @Override
    public void detach() {
        super.detach();
        
        record = null;
    }
}
