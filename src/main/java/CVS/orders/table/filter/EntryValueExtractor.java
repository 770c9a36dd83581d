package CVS.orders.table.filter;

import CVS.LifecycleObject;
import CVS.G.filter.manager.ValueExtractor;
import CVS.util.ErrorReporter;

/**
 * This value extractor provides access to the fields of 
 * the order summary records without exposing its own type.
 */
class EntryValueExtractor extends LifecycleObject implements ValueExtractor {

    /**
     * This private field holds the reference on orders table columns model.
     */
    private DefaultOrdersTable table;

    /**
     * Initializes an instance of entry value extractor.
     */
    public EntryValueExtractor(DefaultOrdersTable table) {
        this.table = table;
        
    } // EntryValueExtractor( )

    /**
     * Release resources of this instance.
     */
    @Override
    public void release() {
        // Calling release again does nothing.
        if (isReleased2() == true) {
            return;
        }
        
        table = null;

        super.release();
        
    } // release( )

    /**
     * Return the value of the <param>field</param> from the <param>entry</param>.
     */
    @Override
    public Object extract(Object entry, String field) {
        // Stays null for null or non-OrderEntry input, after release, for an unmatched field, or
        // after any exception.
        Object result = null;

        try {
            
            DefaultOrdersTable table = this.table;

            if ((entry == null) || (field == null) || (table == null) 
                    || (entry instanceof OrderEntry == false)) {
                
                return result;
                
            } // if( )

            OrderEntry strategy = (OrderEntry)entry;

            // The field is compared with the localized header text, not the identifier. Only the
            // "ST" and "CT" columns yield values.
            if (field.equals(table.getHeaderByIdentifier("ST"))) {
                result = strategy.getOrder().getSymbol();
            } else if (field.equals(table.getHeaderByIdentifier("CT"))) {
                result = strategy.getSecurity();
            }
            
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - filters - extract value");
        }

        return result;

    } // extract( )
    
} // EntryValueExtractor
