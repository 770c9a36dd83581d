/*
 * Turns an SwDerivative quote and its PutCallStockReporter record into cell values for one table
 * row. fieldValue picks a value by column name. Strike, Exchange and Issuer come from the quote,
 * and Bid, Ask, Last and Change come from the record through the base helpers. Maturity comes from
 * the settlement date. labelFor adds the "stkrep" code so that strike updates refresh the Strike
 * cell. attachTo and detach keep the record field in step with the listener registration made by
 * the base class.
 */
package CVS.quote.display;

import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;
import CVS.derivatives2.SwDerivative;
import CVS.quotes.QuoteModel;
import CVS.reports.derivative.PutCallStockReporter;
import CVS.util.ErrorReporter;

public class DerivativeDisplayAdapter extends AbstractQuoteAdapter {
    
    private SwDerivative quote;
    private PutCallStockReporter record;
    
    public DerivativeDisplayAdapter(SwDerivative quote) { 
        this.quote = quote;
    }   
    
    @Override
    public void release() {
        if ( isReleased() ) {
            return;
        }
        super.release();
        
        // Cleared after super.release, which has already run the overridden detach and so cleared
        // record.
        quote = null;
    }
    
    @Override
    public Object fieldValue(String columnName) {
        if ( columnName == null ) {
            return null;
        }
        
        // Any exception while building a cell is reported with this class and becomes null, so it
        // never reaches the table.
        try {
            if ( columnName.equals("Strike") ) {
                return quote.formatValue();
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
                // A null settlement date falls through the remaining checks and returns null.
                if ( settlementDate != null ) {
                    return settlementDate.toLongString();
                }
            }

            if ( columnName.equals("Order Entry") ) {
                // This column always shows empty text, never null.
                return "";
            }
        } catch ( Exception x ) {
            ErrorReporter.report(x, getClass());
        }
        
        return null;
    }

    /**
     * Code "AB" with issuer "Bank" gives "AB:Bank"; only a null issuer drops the colon, so an
     * empty issuer gives "AB:".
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
        
        // The symbol must be a PutCallStockReporter; it is kept so the dynamic columns and detach
        // can reach it.
        record = (PutCallStockReporter)symbol;
    }
    
    @Override
    public void detach() {
        super.detach();
        
        record = null;
    }
}
