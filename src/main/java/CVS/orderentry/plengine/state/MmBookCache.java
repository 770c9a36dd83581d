/*
 * Shares one PriceComputer among all holders through a reference-counted single instance: acquire
 * creates it on first use and counts each caller, and releaseInstance closes it when the count
 * drops to zero. Holders use it to look up market-maker books for one contract or a batch,
 * resolving each contract to its default form first. They also use it to run price computation
 * over order entry items wrapped as Position2 adapters. Failures are reported and yield null
 * results rather than exceptions.
 */
package CVS.orderentry.plengine.state;

import app.pricing.book.BookSnapshot;
import app.pricing.book.Position2;
import app.pricing.book.PriceComputer;
import app.pricing.book.PriceSourcePolicy;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry2.OrderEntryItem;
import CVS.util.ErrorReporter;

import java.util.HashMap;

public class MmBookCache {
    private PriceComputer marketMaker;

    private static volatile MmBookCache instance = null;
    private static volatile int refCount = 0;

    /**
     * Returns the only help object.
     */
    static synchronized MmBookCache acquire() {
        if(instance == null) {
            synchronized(MmBookCache.class) {
                if(instance == null) {
                    instance = new MmBookCache();
                }
            }
        }

        refCount++;
        return instance;
    }

    static synchronized void releaseInstance(MmBookCache helper) {
        // A helper from an instance that has already been closed and replaced is ignored, so it
        // cannot lower the count of the current one.
        if (helper != instance) {
            return;
        }

        refCount--;
        // At zero the computer is released and the instance dropped; the next acquire builds a
        // fresh one.
        if(refCount == 0) {
            synchronized(MmBookCache.class) {
                if(refCount == 0) {
                    instance.closeBook();
                    instance = null;
                }
            }
        }
    }

    private MmBookCache() {
        marketMaker = new PriceComputer();
    }

    private void closeBook() {
        marketMaker.release();
    }

    public BookSnapshot getBook(Contract instrument) {
        BookSnapshot book = null;
        try {
            // When no default-resolved contract exists, the original instrument is used as it is.
            Contract contract = ContractFactory.getInstance().resolveWithDefaults(instrument);
            if (contract == null) {
                contract = instrument;
            }

            book = marketMaker.bookFor(contract);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - MM book for: " + instrument);
        }

        return book;
    }

    public HashMap getBooks(ObjectListView instruments) {
        HashMap books = null;
        ObjectList bestContracts = null;
        try {
            ContractFactory cf = ContractFactory.getInstance();
            bestContracts = new ObjectList(instruments.size());
            for (int i=0; i<instruments.size(); i++) {
                Contract candidate = (Contract) instruments.get(i);
                Contract bestFor = cf.resolveWithDefaults(candidate);
                if (bestFor == null) {
                    bestFor = candidate;
                }
                bestContracts.add(bestFor);
            }

            // Books are fetched in one batch for the resolved contracts, then re-keyed by the
            // caller's instruments through the shared index i. For example, instruments [X, Y]
            // that resolve to [X2, Y] give {X: book of X2, Y: book of Y}.
            HashMap map = marketMaker.booksFor(bestContracts.getView());
            if(map != null) {
                books = new HashMap(map.size());
                for (int i=0; i<instruments.size(); i++) {
                    Contract candidate = (Contract) instruments.get(i);
                    books.put(candidate, map.get(bestContracts.get(i)));
                }
                map.clear();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - MM books for: " + instruments);
        } finally {
            if (bestContracts != null) {
                bestContracts.release();
            }
        }

        return books;
    }

    public void computePrices(ObjectListView instruments, BookSnapshot book, PriceSourcePolicy policy) {
        if (instruments == null || book == null) {
            return;
        }

        ObjectList adapters = new ObjectList( instruments.size() );
        try {
            // The source list is locked only while the adapters are built, so the computation
            // itself runs without holding that lock.
            synchronized ( instruments.getList() ) {
                for( int i = 0; i < instruments.size(); i++ ) {
                    OrderEntryItem candidate = (OrderEntryItem)instruments.get( i );
                    Position2 quote = new PositionQuoteAdapter( candidate );
                    adapters.add( quote );
                }
            }

            marketMaker.computePrices(adapters.getView(), book, policy);
        } catch( Throwable e ) {
            ErrorReporter.report(e, getClass(), "PL - compute the MM price");
        }
        // Adapters are released after the try block, so this also happens when the computation
        // fails.
        for( int i = 0; i < adapters.size(); i++ ) {
            PositionQuoteAdapter aw = (PositionQuoteAdapter)adapters.get( i );
            aw.release();
        }
        adapters.release();
    }
}
