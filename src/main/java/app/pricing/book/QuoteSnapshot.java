/*
 * Holds one quote's instrument, side, price and size, plus optional per-level detail copied from a
 * PriceLadder when the quote is built. When the ladder has at most one level, no level arrays are
 * kept and the getters report the quote's own price and size as the single level 0. Out-of-range
 * lookups return NaN, 0 or -1 instead of throwing.
 */
package app.pricing.book;

import CVS.contract.Contract;
import CVS.util.ErrorReporter;

class QuoteSnapshot implements QuoteData {
    
    private Contract instrument;
    private BookSide side;
    private double price;
    private long size;
    /**
     * Both stay null unless the ladder had more than one level.
     */
    private double[] levelPrices;
    private long[] levelSizes;
    /**
     * Filled from the ladder's per-level index whenever a ladder is given, even one with a single
     * level.
     */
    private int[] levelCounts;
    
    public QuoteSnapshot(Contract instrument, BookSide side, double price, int size, PriceLadder ladder) {
        super();
        
        this.instrument = instrument;
        this.side = side;
        this.price = price;
        this.size = size;
        
        // Fill the details
        if(ladder != null) {
            try {
                // A ladder of count 1 leaves levelPrices null but still gives levelCounts a length
                // of 1.
                if(ladder.count() > 1) {
                    // Add the levels details
                    levelPrices = new double[ladder.count()];
                    levelSizes = new long[ladder.count()];
                    
                    for(int index=0; index < ladder.count(); index++) {
                        levelPrices[index] = ladder.getPrice(index);
                        levelSizes[index] = ladder.getSize(index);
                    }
                }
                
                // Add the per-level indexes
                levelCounts = new int[ladder.count()];
                
                for(int index=0; index < ladder.count(); index++)
                    levelCounts[index] = ladder.getIndex(index);
            } catch(Throwable thr) {
                // If the ladder throws partway, levels not yet read keep their default zero and
                // levelCounts may stay null.
                ErrorReporter.report(thr, getClass(), "MM - init the details");
            }
        }
    }
    
    @Override
    public Contract getInstrument() {
        return instrument;
    }
    
    @Override
    public BookSide getSide() {
        return side;
    }
    
    @Override
    public double getPrice() {
        return price;
    }
    
    @Override
    public long getSize() {
        return size;
    }
    
    @Override
    public int getLevelCount() {
        // A ladder of count 3 gives 3; no ladder, or one level, gives 1.
        return levelPrices == null ? 1 : levelPrices.length;
    }
    
    @Override
    public double getLevelPrice(int index) {
        double out = Double.NaN;
        
        try {
            if(levelPrices == null) {
                // Without level detail only index 0 answers, with the quote price; index 1 gives
                // NaN.
                if(index == 0)
                    out = price;
            } else {
                if(index < 0 || index >= levelPrices.length)
                    return out;
                
                out = levelPrices[index];
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - details at index: " + index);
        }
        
        return out;
    }
    
    @Override
    public long getLevelSize(int index) {
        long out = 0;
        
        try {
            if(levelSizes == null) {
                // Without level detail only index 0 answers, with the quote size; any other index
                // gives 0.
                if(index == 0)
                    out = size;
            } else {
                if(index < 0 || index >= levelSizes.length)
                    return out;
                
                out = levelSizes[index];
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - details at index: " + index);
        }
        
        return out;
    }
    
    @Override
    public int getLevelCountAt(int position) {
        int out = -1;
        
        try {
            // -1 marks both a missing ladder and an index outside the stored levels.
            if(levelCounts == null || position < 0 || position >= levelCounts.length)
                return out;
            
            out = levelCounts[position];
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM - details at index: " + position);
        }
        
        return out;
    }
    
}
