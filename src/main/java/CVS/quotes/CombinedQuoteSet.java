/*
 * Builds one depth book from up to two source books and keeps it current as they change. It
 * registers as a listener on each source, fills itself once with a forced rebuild, and on each
 * source change rewrites only what changed and then notifies its own listeners. With one source it
 * mirrors that book position by position; with two it merges each side by price into scratch lists
 * and writes the result into its own entries. rebuild and release both lock this object, so once
 * release drops the sources a later rebuild does nothing.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;

/**
 * Combines market depth data from two sources into a single aggregated book.
 */
class CombinedQuoteSet extends DomBook implements StateListener {

    private DomBook primarySource;
    private DomBook secondarySource;
    /**
     * Along with aggregatedAsks, scratch output of mergeSeries that is filled and emptied within a
     * single rebuild.
     */
    private ObjectList aggregatedBids = new ObjectList();
    private ObjectList aggregatedAsks = new ObjectList();
    /**
     * Used in place of a null entry returned by a source during merging, so the merge never reads
     * null.
     */
    private DomEntry sentinelEntry = new DomEntry(this);

    protected CombinedQuoteSet(Contract contract, DomBook source1, DomBook source2) {
        super(contract, BookMode.COMBINED);
        primarySource = source1;
        secondarySource = source2;
        
        if (primarySource != null) {
            primarySource.addListener(this);
        }
        if (secondarySource != null) {
            secondarySource.addListener(this);
        }
        
        rebuild(true);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        synchronized (this) {
            if (primarySource != null) {
                primarySource.removeListener(this);
                // With both sources null, any later rebuild returns at once.
                primarySource = null;
            }
            if (secondarySource != null) {
                secondarySource.removeListener(this);
                secondarySource = null;
            }
        }
        aggregatedBids.release();
        aggregatedAsks.release();
        super.release();
    }

    /**
     * With forceRebuild every position is rewritten; otherwise only positions the sources flag as
     * updated, or merged levels that differ from the current entry, are rewritten.
     */
    private void rebuild(boolean forceRebuild) {
        synchronized (this) {
            if (primarySource == null && secondarySource == null) {
                return;
            }
            // Single-source case: the book takes the source's position count and mirrors it index
            // for index.
            if (primarySource == null) {
                setPositionCount(secondarySource.getPositionCount());
                resetUpdatedFlags();
                
                int count = secondarySource.getPositionCount();
                for (int i = 0; i < count; i++) {
                    if (forceRebuild || secondarySource.isUpdated(i, true)) {
                        EntryData bidData = secondarySource.getBoundedEntry(i, true);
                        updateEntry(getEntry(i, true), bidData.getPrice(), bidData.getVolume(), bidData.getHeldVolume());
                    }
                    // An ask is copied only when forced or flagged, whether or not the bid at the
                    // same index was copied.
                    if (!forceRebuild) {
                        if (!secondarySource.isUpdated(i, false)) continue;
                    }
                    EntryData askData = secondarySource.getBoundedEntry(i, false);
                    updateEntry(getEntry(i, false), askData.getPrice(), askData.getVolume(), askData.getHeldVolume());
                }
            } else {
                if (secondarySource == null) {
                    // Same mirroring as above, taken from the primary source.
                    setPositionCount(primarySource.getPositionCount());
                    resetUpdatedFlags();
                    
                    int count = primarySource.getPositionCount();
                    for (int i = 0; i < count; i++) {
                        if (forceRebuild || primarySource.isUpdated(i, true)) {
                            EntryData bidData = primarySource.getBoundedEntry(i, true);
                            updateEntry(getEntry(i, true), bidData.getPrice(), bidData.getVolume(), bidData.getHeldVolume());
                        }
                        if (!forceRebuild) {
                            if (!primarySource.isUpdated(i, false)) continue;
                        }
                        EntryData askData = primarySource.getBoundedEntry(i, false);
                        updateEntry(getEntry(i, false), askData.getPrice(), askData.getVolume(), askData.getHeldVolume());
                    }
                } else {
                    // Both sources: each side is merged into a sorted list, which is then compared
                    // against this book's own entries.
                    mergeSeries(primarySource, secondarySource, true, aggregatedBids);
                    mergeSeries(primarySource, secondarySource, false, aggregatedAsks);
                    // The book keeps its current position count; positions beyond the merged depth
                    // are emptied by the loops below.
                    int totalPositions = getPositionCount();
                    resetUpdatedFlags();
                    Contract contract = getContract();
                    int bidCount = aggregatedBids.size();
                    for (int i = 0; i < bidCount; i++) {
                        DomEntry aggBid = (DomEntry) aggregatedBids.get(i);
                        DomEntry target = getEntry(i, true);
                        // A level is skipped only if it is not forced, its merged entry is not
                        // flagged, and its price (by the contract's comparison) and volume already
                        // match; held volume alone is not compared.
                        if (!forceRebuild && !aggBid.isUpdated() && 
                            contract.compareValues(aggBid.getPrice(), target.getPrice()) == 0 && 
                            aggBid.getVolume() == target.getVolume()) {
                            continue;
                        }
                        updateEntry(target, aggBid.getPrice(), aggBid.getVolume(), aggBid.getHeldVolume());
                    }
                    // Positions past the merged bid depth are reset and flagged as updated.
                    for (int i = bidCount; i < totalPositions; i++) {
                        DomEntry target = getEntry(i, true);
                        target.reset();
                        target.setUpdated(true);
                    }
                    aggregatedBids.clear();
                    int askCount = aggregatedAsks.size();
                    for (int i = 0; i < askCount; i++) {
                        DomEntry aggAsk = (DomEntry) aggregatedAsks.get(i);
                        DomEntry target = getEntry(i, false);
                        if (!forceRebuild && !aggAsk.isUpdated() && 
                            contract.compareValues(aggAsk.getPrice(), target.getPrice()) == 0 && 
                            aggAsk.getVolume() == target.getVolume()) {
                            continue;
                        }
                        updateEntry(target, aggAsk.getPrice(), aggAsk.getVolume(), aggAsk.getHeldVolume());
                    }
                    for (int i = askCount; i < totalPositions; i++) {
                        DomEntry target = getEntry(i, false);
                        target.reset();
                        target.setUpdated(true);
                    }
                    aggregatedAsks.clear();
                }
            }
        }
    }

    /**
     * Two-pointer merge of one side of both books into output, best price first: the comparison is
     * negated for bids, so bids run high to low and asks low to high. Example for bids: source1 at
     * 101 and 100 with source2 at 100 and 99 gives 101, then one 100 entry holding the summed
     * volume, then 99.
     */
    private void mergeSeries(DomBook source1, DomBook source2, boolean isBid, ObjectList output) {
        Contract contract = getContract();
        output.clear();
        int count1 = source1.getPositionCount();
        int count2 = source2.getPositionCount();
        int idx1 = 0;
        int idx2 = 0;
        
        // Runs while either index is inside its book; getBoundedEntry is still called for the
        // exhausted side, and a null result becomes the sentinel.
        while (idx1 < count1 || idx2 < count2) {
            EntryData data1 = source1.getBoundedEntry(idx1, isBid);
            EntryData data2 = source2.getBoundedEntry(idx2, isBid);
            if (data1 == null) data1 = sentinelEntry;
            if (data2 == null) data2 = sentinelEntry;
            
            double price1 = data1.getPrice();
            double price2 = data2.getPrice();
            boolean nan1 = Double.isNaN(price1);
            // A NaN price inside a book's range is treated as a gap and stepped over with no
            // output.
            if (nan1 && idx1 < count1) {
                idx1++;
                continue;
            }
            boolean nan2 = Double.isNaN(price2);
            if (nan2 && idx2 < count2) {
                idx2++;
                continue;
            }
            
            // From here a NaN price occurs only on a side whose index is exhausted, and an
            // exhausted side always loses the comparison, so the other side's entry is taken.
            int comparison = 0;
            if (!nan1 && !nan2) {
                if (idx1 >= count1) {
                    comparison = 1;
                } else if (idx2 >= count2) {
                    comparison = -1;
                } else {
                    comparison = contract.compareValues(price1, price2);
                    if (isBid) comparison *= -1;
                }
            } else if (!nan1) {
                comparison = -1;
            } else if (nan2) {
                idx1++;
                idx2++;
                continue;
            } else {
                comparison = 1;
            }
            
            // Equal prices become one new entry: volumes summed, held volume the larger of the
            // two, flagged updated if either source flags its index.
            if (comparison == 0) {
                long mergedVolume = data1.getVolume() + data2.getVolume();
                long mergedHeld = Math.max(data1.getHeldVolume(), data2.getHeldVolume());
                // The price is taken from whichever side is a real entry rather than the sentinel.
                double price = (data1 != sentinelEntry) ? data1.getPrice() : data2.getPrice();
                boolean updated = source1.isUpdated(idx1, isBid) || source2.isUpdated(idx2, isBid);
                
                DomEntry merged = new DomEntry(this);
                merged.setVolume(mergedVolume);
                merged.setHeldVolume(mergedHeld);
                merged.setPrice(price);
                merged.setUpdated(updated);
                output.add(merged);
                idx1++;
                idx2++;
            } else if (comparison < 0) {
                // Otherwise the entry getEntry returns for the better-priced side is added and
                // only that side's index advances.
                DomEntry entry = source1.getEntry(idx1, isBid);
                if (entry == null) entry = sentinelEntry;
                output.add(entry);
                idx1++;
            } else {
                DomEntry entry = source2.getEntry(idx2, isBid);
                if (entry == null) entry = sentinelEntry;
                output.add(entry);
                idx2++;
            }
        }
    }

    @Override
    public void onStateChanged(DomBook book) {
        // Events from any book other than the current two sources are ignored, including every
        // event after release has dropped them.
        if (book != primarySource) {
            if (book != secondarySource) return;
        }
        rebuild(false);
        notifyListeners();
    }
}
