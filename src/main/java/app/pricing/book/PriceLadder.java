package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * grid of prices' levels, each level is a PriceLevel 
 * keep references to the prev. calculated lvls and current lvl data
 **/
class PriceLadder extends LifecycleObject {

    /**
     * Invariant: at most one of these holds data. A single level stays in firstLevel without
     * allocating a list. From the second level on, all levels are kept in levels.
     */
    private PriceLevel firstLevel; 
    private ObjectList levels;

    public PriceLadder () { 
        firstLevel = null; 
        levels = null;        
    }
    @Override
    public synchronized void release() { 
        if (isReleased2()) { return; }
        firstLevel = null; 
        if (levels != null) { 
            levels.release();
            levels = null; 
        }
        super.release();
    }
    
    /** 
     * add level data to the array of prices, 
     * persist the array of levels 
     **/
    public synchronized void addLevel(int levelIdx, double price, long size) {
        try { 
            PriceLevel level = new PriceLevel(this); // lvl is released at the next clear 
            level.index = levelIdx;
            level.price = price;
            level.size  = size;
            // two-level approach to minimize the object creations 
            if (firstLevel == null && levels == null) { 
                firstLevel = level;
            } else { 
                if (levels == null) { 
                    levels = new ObjectList(2);
                    // Moves the single held level into the list before the new one, so it stays at
                    // index 0.
                    levels.add(firstLevel);
                    firstLevel = null; // gc 
                }
            }
            if (levels != null) { 
                levels.add(level); 
            }
        } catch (Throwable useThrow) { ErrorReporter.report(useThrow, this.getClass(), "MM - add to prices data"); }
    }
    /**
     * cleans the both structures containing the references to the prev. calculated levels
     **/
    public synchronized void clear() { 
        try { 
            if (levels != null) { 
                levels.release(); 
                levels = null; 
            }
            firstLevel = null; 
        } catch (Throwable useThrow) { ErrorReporter.report(useThrow, this.getClass(), "MM - clear prices data"); }
    }
    /**
     * count of the lvls in the data array
     **/
    public synchronized int count() {
        // 0 when empty, 1 for a single level, otherwise the list size.
        int lvlCount = 0;
        try { 
            if (firstLevel != null) { lvlCount = 1; } 
            else if (levels != null) { 
                lvlCount = levels.size();
            }
        } catch (Throwable useThrow) { ErrorReporter.report(useThrow, this.getClass(), "MM - count in prices data"); }
        return lvlCount;
    }
    /**
     * return details of the i-th level
     **/
    private synchronized PriceLevel getLevel(int lvlIdx) {
        PriceLevel level = null;
        try { 
            // With a single level, that level is returned whatever index is asked for.
            if (firstLevel != null) { level = firstLevel; } 
            else if (levels != null) { 
                level = (PriceLevel)levels.get(lvlIdx); 
            }
        } catch (Throwable useThrow) { ErrorReporter.report(useThrow, this.getClass(), "MM - entry in prices data"); }
        return level;
    }

    /**
     * price of the i-th level
     **/
    public double getPrice(int lvlIdx) {
        PriceLevel level = getLevel(lvlIdx);
        // NaN for a missing level. getSize gives 0 and getIndex gives 0 in the same case.
        return level != null ? level.price : Double.NaN; 
    }  
    /**
     * size of the i-th level 
     **/
    public long getSize(int lvlIdx) {
        PriceLevel level = getLevel(lvlIdx);
        return level != null ? level.size : 0;
    } 
    /**
     * book level index of the i-th level 
     **/
    public int getIndex(int lvlIdx) { 
        PriceLevel level = getLevel(lvlIdx);
        return level != null ? level.index : 0; 
    }

} // end of PriceLadder
