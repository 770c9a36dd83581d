/*
 * Produces cell values for one table row from a CwDerivative quote and its StockReporter record.
 * fieldValue matches on the column name. Strike, Exchange and Maturity come from the quote, while
 * Bid, Ask, Last and Change come from the record through the base helpers. It has no Issuer
 * column, so an Issuer request returns null. labelFor adds "stkrep" so strike updates refresh the
 * Strike cell.
 */
package CVS.quote.display;

import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;
import CVS.quotes.QuoteModel;
import CVS.reports.derivative.StockReporter;
import CVS.util.ErrorReporter;

public class OptionDisplayAdapter extends AbstractQuoteAdapter {
    
    private CwDerivative quote;
    private StockReporter record;
    
    public OptionDisplayAdapter(CwDerivative quote) { 
        this.quote = quote;
    }   
    
    @Override
    public void release() {
        if ( isReleased() ) {
            return;
        }
        super.release();
        
        // Cleared last, after super.release has detached and cleared record.
        quote = null;
    }
    
    @Override
    public Object fieldValue(String columnName) {
        if ( columnName == null ) {
            return null;
        }
        
        // An exception from any lookup is reported with this class and the cell gets null instead.
        try {
            if ( columnName.equals("Strike") ) {
                return quote.formatValue();
            }

            if ( columnName.equals("Exchange") ) {
                return exchangeLabel();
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
                // A null settlement date leaves Maturity as null.
                if ( settlementDate != null ) {
                    return settlementDate.toLongString();
                }
            }

            if ( columnName.equals("Order Entry") ) {
                // The Order Entry cell is always empty text.
                return "";
            }
        } catch ( Exception x ) {
            ErrorReporter.report(x, getClass());
        }
        
        // Reached for unknown names, including Issuer, and after a reported exception.
        return null;
    }
    
    @Override
    protected String labelFor(String name) {

        if ( "stkrep".equals(name) ) {
            return "Strike";
        }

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
        
        // The symbol must be a StockReporter; holding it lets the dynamic columns read live text
        // and lets detach unregister.
        record = (StockReporter)symbol;
    }
    
    @Override
    public void detach() {
        super.detach();
        
        record = null;
    }
}
