/*
 * Snapshots depth-of-market and top-of-book data for instruments into BookSnapshot objects, either
 * one instrument at a time or as a batch keyed by instrument. The object owns one DomProvider and
 * one QuoteSession for its whole life, and release ends both. The batch path first fetches books
 * and quotes into two maps keyed by instrument, then joins them per instrument, so an instrument
 * with neither source gets no entry. Failures are passed to ErrorReporter rather than thrown, and
 * callers get null or a partly filled map.
 */
package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.DomBook;
import CVS.quotes.DomProvider;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * A resource designed to organize a collection of depth-of-market books and the
 * top quote for a specific market maker.
 * 
 * @see CVS.quotes.DomProvider
 * @see CVS.quotes.QuoteSession
 * @see CVS.quotes.DomBook
 * @see QuoteModel
 */
class MarketMakerBooks extends LifecycleObject {
    
    private DomProvider depthBooks;
    private QuoteSession topQuotes;
    
    /**
     * Creates a new MarketMakerBooks object with initialized order book and quotes repositories.
     */
    public MarketMakerBooks() {
        // The quote session runs in top bid/ask mode, and BookSnapshot reads it as a single level
        // when the DoM book has no positions.
        depthBooks = new DomProvider("MM");
        topQuotes = new QuoteSession("MM", BidAskMode.TOP_BID_ASK);
    }
    
    /**
     * Prepare the object for reclamation and release resources.
     */
    @Override
    public void release() {
        // Avoid duplication
        if(isReleased2())
            return;
        
        // The isReleased2 guard above makes a second release a no-op, so these sources are
        // released only once.
        topQuotes.release();
        depthBooks.release();
        
        super.release();
    }
    
    public BookSnapshot bookFor(Contract instrument) {
        BookSnapshot data = null;
        
        try {
            // Retrieve the data for the specified instrument
            DomBook book = depthBooks.getBook(instrument);
            
            QuoteModel quote = topQuotes.getQuote(instrument);
            
            // BookSnapshot prefers the book when it has levels and otherwise uses the quote, so a
            // null result here means neither source had data.
            if(book != null || quote != null)
                data = new BookSnapshot(instrument, book, quote);
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - book for: " + instrument);
        }
        
        return data;
    }
    
    public HashMap booksFor(ObjectListView instruments) {
        HashMap out = null;
        
        // A null list gives null rather than an empty map, so callers must check for both.
        if(instruments == null)
            return out;
        
        out = new HashMap(instruments.size());
        
        try {
            // Retrieve the data for the specified instruments
            HashMap books = fetchBooks(instruments);
            HashMap quotes = fetchQuotes(instruments);
            
            Contract instrument;
            DomBook book;
            QuoteModel quote;
            
            for(int index = 0; index < instruments.size(); index++) {
                instrument = (Contract) instruments.get(index);
                
                // If one source map is missing, the other alone feeds the snapshot; an instrument
                // with a book but no quote still gets an entry.
                book = books == null ? null : (DomBook) books.get(instrument);
                quote = quotes == null ? null : (QuoteModel) quotes.get(instrument);
                
                if(book != null || quote != null)
                    out.put(instrument, new BookSnapshot(instrument, book, quote));
            }
            
            // BookSnapshot copies prices and sizes into its own arrays, so clearing these working
            // maps does not empty the returned snapshots.
            if(books != null)
                books.clear();
            
            if(quotes != null)
                quotes.clear();
        } catch(Throwable thr) {
            // Entries added before the failure stay in the map that is returned.
            ErrorReporter.report(thr, getClass(), "MM - books for: " + instruments);
        }
        
        return out;
    }
    
    private HashMap fetchQuotes(ObjectListView instruments) {
        HashMap out;
        
        out = new HashMap(instruments.size());
        
        try {
            // Request the quotes
            ObjectList quotes = topQuotes.requestQuotes(instruments);
            
            if(quotes != null) {
                // Collect the data
                QuoteModel quote;
                
                for(int index = 0; index < quotes.size(); index++) {
                    quote = (QuoteModel) quotes.get(index);
                    
                    // Quotes are keyed by their underlying, and booksFor looks them up with the
                    // list's instrument, so a quote joins only when the two are equal.
                    out.put(quote.getUnderlying(), quote);
                }
                
                // The request list is released after its QuoteModel references are copied into the
                // map.
                quotes.release();
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - fetch quotes");
        }
        
        return out;
    }
    
    private HashMap fetchBooks(ObjectListView instruments) {
        HashMap out = null;
        
        try {
            // Retrieve the data for the specified instruments
            out = depthBooks.getBooks(instruments);
        } catch(Throwable thr) {
            // On failure this returns null, and booksFor then builds snapshots from quotes alone.
            ErrorReporter.report(thr, getClass(), "MM - fetch books");
        }
        
        return out;
    }
    
}
