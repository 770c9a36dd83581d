package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * Organizes DoM books and retrieves the specified instruments data.
 */
public class PriceComputer extends LifecycleObject {
    
    /**
     * This instance owns its own MarketMakerBooks, separate from the one held by PricingEngine.
     */
    private MarketMakerBooks marketMaker;
    
    /**
     * Creates a new object whose purpose is to calculate prices for the instrument positions.
     */
    public PriceComputer() {
        super();
        
        marketMaker = new MarketMakerBooks();
    }
    
    /**
     * Prepare the object for reclamation and release resources.
     */
    @Override
    public void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        marketMaker.release();
        
        super.release();
    }
    
    /**
     * Retrieves a snapshot of the current depth-of-market book for the specified instrument.
     * The returned BookSnapshot might be <code>null</code> 
     * if neither a book nor a quote is available for the specified instrument.
     *
     * @param instrument the instrument
     * @see BookSnapshot
     * @see Contract
     */
    public BookSnapshot bookFor(Contract instrument) {
        BookSnapshot out = null;
        
        try {
            out = marketMaker.bookFor(instrument);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - book for: " + instrument);
        }
        
        return out;
    }
    
    /**
     * Retrieves a snapshot of the current depth-of-market books 
     * for the specified list of instruments.
     *
     * @param instruments a list of instruments
     * @return a HashMap containing the DoM books snapshots classified by the associated instruments
     */
    public HashMap booksFor(ObjectListView instruments) {
        // Null when the list is null or the lookup fails.
        HashMap out = null;
        
        try {
            out = marketMaker.booksFor(instruments);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - books for: " + instruments);
        }
        
        return out;
    }
    
    /**
     * Prices only the positions whose instrument equals the snapshot's instrument and ignores the
     * rest. Every list element must be a Position2, and the policy is passed to the calculator
     * unchanged.
     */
    public void computePrices(ObjectListView positions, BookSnapshot bookData, PriceSourcePolicy policy) {
        try {
            // Validate the request
            if(bookData == null || positions == null)
                return;
            
            Contract instrument = bookData.getInstrument();
            
            // Filter the positions by this instrument
            InstrumentPositions data = new InstrumentPositions(instrument);
            
            Position2 position;
            
            for(int index = 0; index < positions.size(); index++) {
                position = (Position2) positions.get(index);
                
                // equals is called on the position's instrument. A position without an instrument
                // aborts the whole run with a reported error.
                if(position.getInstrument().equals(instrument))
                    data.addPosition(position);
            }
            
            // Calculate the prices
            BookPriceCalculator calculator = new BookPriceCalculator(data, policy);
            
            calculator.computePrices(bookData);
            
            // The temporary grouping and calculator exist only for this call.
            calculator.release();
            data.release();
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM computer - compute prices");
        }
    }
    
}
