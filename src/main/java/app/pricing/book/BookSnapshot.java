package app.pricing.book;

import CVS.contract.Contract;
import CVS.quotes.DomBook;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/**
 * An abstract representation for the order book.
 * 
 * @see CVS.quotes.DomBook
 */
public class BookSnapshot {
    
    /**
     * Stays null when neither source loaded, for example with an empty book and no quote.
     */
    private Contract instrument;
    
    /**
     * Level i of each side sits at index i in that side's price and size arrays. All four arrays
     * share one length.
     */
    private double[] bidPrices;
    private long[] bidSizes;
    private double[] askPrices;
    private long[] askSizes;
    
    /**
     * Creates a new BookSnapshot object containing the specified instrument DoM data.
     *
     * @param instrument the underlying
     * @param book the underlying DoM book
     * @param quote the top quote used when the book has no levels
     */
    protected BookSnapshot(Contract instrument, DomBook book, QuoteModel quote) {
        // A book with at least one level takes precedence. Otherwise the top quote becomes a
        // one-level snapshot. Failures are reported, not thrown.
        try {
            // Request to load the data from the specified order book
            if(book != null && book.getPositionCount() > 0)
                loadFromBook(instrument, book);
            else if(quote != null)
                loadFromQuote(instrument, quote);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - snapshot the DoM book");
        }
    }
    
    private void loadFromBook(Contract instrument, DomBook book) {
        this.instrument = instrument;
        
        int count = book.getPositionCount();
        
        // Load the data
        bidPrices = new double[count];
        bidSizes = new long[count];
        askPrices = new double[count];
        askSizes = new long[count];
        
        for(int index = 0; index < count; index++) {
            // Both sides get count entries, taken from the book's single position count.
            bidPrices[index] = book.getPrice(index, true);
            bidSizes[index] = book.getVolume(index, true);
            askPrices[index] = book.getPrice(index, false);
            askSizes[index] = book.getVolume(index, false);
        }
    }
    
    private void loadFromQuote(Contract instrument, QuoteModel quote) {
        this.instrument = instrument;
        
        int count = 1;
        
        // Load the data
        bidPrices = new double[count];
        bidSizes = new long[count];
        askPrices = new double[count];
        askSizes = new long[count];
        
        // The quote's bid, bid size, ask and ask size fill level 0.
        bidPrices[0] = quote.getValueFor("bd");
        bidSizes[0] = quote.getRoundedLong("bdsz");
        
        askPrices[0] = quote.getValueFor("ak");
        askSizes[0] = quote.getRoundedLong("aksz");
    }
    
    /**
     * Retrieves the underlying of this order book.
     *
     * @return the underlying of this book
     */
    public Contract getInstrument() {
        return instrument;
    }
    
    /**
     * Retrieves the level count in this book.
     *
     * @return the level count in this book
     */
    public int getLevelCount() {
        // Returns 0 when nothing was loaded.
        return bidPrices == null ? 0 : bidPrices.length;
    }
    
    /**
     * Retrieves the price for the specified level and side combination.
     *
     * @param side the side
     * @param index the level
     * @return the price at the specified side and level
     * @see BookSide
     */
    public double getPrice(BookSide side, int index) {
        // A null or unknown side, an empty snapshot or an out-of-range index gives NaN.
        double out = Double.NaN;
        
        try {
            double[] container = null;
            
            if(side == BookSide.BID)
                container = bidPrices;
            else if(side == BookSide.ASK)
                container = askPrices;
            
            if(container == null || index < 0 || index >= container.length)
                return out;
            
            out = container[index];
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - price in book");
        }
        
        return out;
    }
    
    /**
     * Retrieves the order volume for the specified level and side combination.
     *
     * @param side the side
     * @param index the level
     * @return the size at the specified side and level
     * @see BookSide
     */
    public long getSize(BookSide side, int index) {
        // Follows the same rules as getPrice, but the miss value is 0, which a caller cannot tell
        // apart from an empty level.
        long out = 0;
        
        try {
            long[] container = null;
            
            if(side == BookSide.BID)
                container = bidSizes;
            else if(side == BookSide.ASK)
                container = askSizes;
            
            if(container == null || index < 0 || index >= container.length)
                return out;
            
            out = container[index];
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - size in book");
        }
        
        return out;
    }
    
}
