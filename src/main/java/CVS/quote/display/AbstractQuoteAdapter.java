/*
 * Binds one derivative quote and its live quote record to one row of a DataTableModel. attachTo
 * registers the adapter as a listener on a QuoteModel. Each onUnderlyingUpdated call then maps
 * every changed field code to a column name through labelFor and asks the sink to refresh that
 * cell in the adapter's slot. Subclasses supply the quote, the record and fieldValue, which build
 * cell text from the protected helpers here. release removes the listener and drops the sink.
 */
package CVS.quote.display;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.SecurityRecord;
import CVS.derivatives2.StrikeQuote;
import CVS.equity.derivatives.table.DataTableModel;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

public abstract class AbstractQuoteAdapter extends LifecycleObject 
    implements SyntheticQuoteListener
{
    private DataTableModel sink;
    /**
     * Row index in the sink; it stays -1 until setSlot is called, and updates are ignored while it
     * is negative.
     */
    private int slot = -1;
    
    protected AbstractQuoteAdapter() {}
    
    @Override
    public void release() {
        if ( isReleased() ) {
            return;
        }
        super.release();
        
        // detach is overridden in subclasses, which remove the listener here and then clear their
        // own record field, so the record is gone once release returns.
        detach();
        
        sink = null;
    }
        
    public void setSink(DataTableModel sink) {
        this.sink = sink;
    }
    
    public abstract Object fieldValue(String name);
    
    public abstract StrikeQuote getQuote();
    
    public abstract QuoteModel getRecord();
    
    public void setSlot(int slot) {
        this.slot = slot;
    }
    
    /**
     * Only registers the listener; subclass overrides also keep the symbol as their record, so
     * getRecord returns null until this runs.
     */
    public void attachTo(QuoteModel symbol) {
        symbol.addListener(this);        
    }
    
    /**
     * Does nothing when no record is held, so a detach followed by release does not try to remove
     * the listener twice.
     */
    public void detach() {
        if ( getRecord() != null ) {
            getRecord().removeListener(this);
        }
    }
    
    // maps a record field code to its column name, null if the field has no column
    protected String labelFor(String name) {
        if ( "bd".equals(name) ) {
            return "Bid";
        }
        if ( "ak".equals(name) ) {
            return "Ask";
        }
        if ( "ls".equals(name) ) {
            return "Last";
        }
        if ( "nc".equals(name) ) {
            return "Change";
        }
        return null;
    }
    
    @Override
    public void onUnderlyingUpdated(QuoteModel symbol,
                                    ObjectListView fieldNames) {
        
        // Refreshes happen only once both setSlot (non-negative) and setSink have been called, and
        // never after release.
        if ( slot<0 || sink == null || isReleased() ) {
            return;
        }
        
        fieldNames.forEach(fieldName -> {
            // For example "bd" gives updateCell(slot, "Bid"); a code labelFor does not know yields
            // null, which is passed to updateCell as is.
            String columnName = labelFor((String) fieldName);
            sink.updateCell(slot, columnName);
        });
    }
    
    /**
     * Single-field insert, delete and replace events are ignored; cell refresh relies only on
     * onUnderlyingUpdated.
     */
    @Override
    public void onFieldDeleted(QuoteModel symbol, String fieldName,
                               double fieldValue, long timestamp, int vendor) {
    }
    
    
    @Override
    public void onFieldInserted(QuoteModel symbol, String fieldName,
                                double newFieldValue, long timestamp, int vendor) {
    }
    
    @Override
    public void onFieldReplaced(QuoteModel symbol, String fieldName,
                                double oldFieldValue, double newFieldValue,
                                long timestamp, int vendor) {
    }
    
    /**
     * Joins the underlying security's exchange code and display name, e.g. "XA" and "Foo" give
     * "XA:Foo"; a null or empty name returns the code alone.
     */
    protected String exchangeLabel() {
        SecurityRecord recSec = getQuote().getUnderlying();
        
        String source = recSec.getExchangeCode();
        String id = recSec.getDisplayName();
        
        if ( id == null || id.isEmpty() ) {
            return source;
        }
        
        return source + ":" + id;
    }
    
    protected String bidText() {
        // Before attachTo there is no record, so the cell shows null rather than failing.
        if ( getRecord() == null ) {
            return null;
        }
        return getRecord().getText("bd");
    }

    protected String askText() {
        if ( getRecord() == null ) {
            return null;
        }
        return getRecord().getText("ak");
    }
    
    protected String changeText() {
        if ( getRecord() == null ) {
            return null;
        }
        return getRecord().getText("nc");
    }
    
    // "ls" while trading, else "st"; if that value is not a number, falls back to "ps"
    protected String lastText() {
        double value;
        String text;
        
        QuoteModel record = getRecord();
        
        if ( record == null ) {
            return null;
        } 
        
        if ( record.isTrading() ) {        
            value = record.getValueFor("ls");
            text = record.getText("ls");
        } else {
            value = record.getValueFor("st");
            text = record.getText("st");
        }
        
        // Example: a record that is not trading, whose "st" value fails isNumber and whose "ps"
        // text is "12.5", yields "12.5 P"; if the "ps" value is NaN the result is "".
        if ( record.isNumber(value) ) {
            return text;
        }
        
        if ( Double.isNaN(record.getValueFor("ps")) ) {
            text = "";
        } else {
            text = record.getText("ps") + " P";
        }
        
        return text;
    }
}
