/*
 * Fills one table row from a CbbDerivative quote and its BullBearReporter record. fieldValue
 * chooses by column name. Strike, Exchange, Issuer and Maturity come from the quote. Call Price is
 * read from the record's entry text, and Bid, Ask, Last and Change come through the base helpers.
 * labelFor maps both "cprrep" and "stkrep", so updates to either refresh their cells. The record
 * is set by attachTo and cleared by detach.
 */
package CVS.quote.display;

import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;
import CVS.quotes.QuoteModel;
import CVS.reports.derivative.BullBearReporter;
import CVS.util.ErrorReporter;

public class WarrantDisplayAdapter extends AbstractQuoteAdapter {
    
    private CbbDerivative quote;
    private BullBearReporter record;
    
    public WarrantDisplayAdapter(CbbDerivative quote) { 
        this.quote = quote;
    }   
    
    @Override
    public void release() {
        if ( isReleased() ) {
            return;
        }
        super.release();
        
        // Cleared last; super.release has already detached the listener and nulled record through
        // the overridden detach.
        quote = null;
    }
    
    @Override
    public Object fieldValue(String columnName) {
        if ( columnName == null ) {
            return null;
        }
        
        // Any exception is reported with this class and turns into null for that cell.
        try {
            if ( columnName.equals("Strike") ) {
                // The Strike cell uses formatStrike, not formatValue as in the other adapters.
                return quote.formatStrike();
            }
            if ( columnName.equals("Call Price") ) {
                return callPriceText();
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
                if ( settlementDate != null ) {
                    // A missing settlement date leaves Maturity null.
                    return settlementDate.toLongString();
                }
            }

            if ( columnName.equals("Order Entry") ) {
                // Order Entry always shows an empty string.
                return "";
            }
        } catch ( Exception x ) {
            ErrorReporter.report(x, getClass());
        }
        
        return null;
    }

    /**
     * Returns null before attachTo. Otherwise it reads "cprrep" with getEntryText, where the base
     * helpers use getText, and this is the same code labelFor maps to Call Price.
     */
    private String callPriceText() {
        if ( getRecord() == null ) {
            return null;
        }
        
        return getRecord().getEntryText("cprrep");
    }

    /**
     * Code "AB" with issuer "Bank" gives "AB:Bank"; a null issuer gives the code alone.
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
        // Lets live call-price changes refresh the Call Price cell in the row.
        if ( "cprrep".equals(name) ) {
            return "Call Price";
        }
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
        
        // The symbol must be a BullBearReporter; it is kept for the dynamic columns and for
        // unregistering in detach.
        record = (BullBearReporter)symbol;
    }
    
    @Override
    public void detach() {
        super.detach();
        
        record = null;
    }
}
