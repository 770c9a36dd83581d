/*
 * Pairs a QuoteRecord and a QuoteDataSet built from the same contract, and keeps two counters, TD
 * and BA, that can never go below zero. Each increment or decrement logs the new values of both
 * counters, marking which one changed. Cloning goes through the copy constructor. That copies the
 * record and the details but starts both counters again at zero. release frees the record and the
 * details before handing off to the base class.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

class QuoteDataContainer extends LifecycleObject {
    final CommodityQuoteProvider owner;
    private ComContract quote;
    QuoteRecord record;
    QuoteDataSet details;
    private int tdCount;
    private int baCount;

    public QuoteDataContainer(CommodityQuoteProvider owner, ComContract quote) {
        this.owner = owner;
        this.quote = quote;
        this.record = new QuoteRecord(quote);
        this.details = new QuoteDataSet(quote);
        this.tdCount = 0;
        this.baCount = 0;
    }

    /**
     * Builds new record and detail objects from the source container's objects through their copy
     * constructors, so the two containers do not share them; both counters restart at zero.
     */
    public QuoteDataContainer(CommodityQuoteProvider owner, QuoteDataContainer container) {
        this.owner = owner;
        this.record = new QuoteRecord(container.record);
        this.details = new QuoteDataSet(container.details);
        this.tdCount = 0;
        this.baCount = 0;
    }

    @Override
    public void release() {
        if (!this.isReleased2()) {
            this.record.release();
            this.details.release();
            super.release();
        }
    }

    @Override
    public Object clone() {
        return new QuoteDataContainer(this.owner, this);
    }

    public MarketDepthFeed getRecord() {
        return this.record;
    }

    public void incrementTd() {
        int oldValue = this.tdCount;
        // Math.max keeps the count at least 1 after an increment, even on overflow: at
        // Integer.MAX_VALUE, adding 1 wraps to Integer.MIN_VALUE and the max turns that into 1.
        this.tdCount = Math.max(1, this.tdCount + 1);
        this.logCounts(oldValue, this.baCount);
    }

    public void decrementTd() {
        int oldValue = this.tdCount;
        // A decrement from 0 stays at 0, so extra decrements never make the count negative.
        this.tdCount = Math.max(0, this.tdCount - 1);
        this.logCounts(oldValue, this.baCount);
    }

    public int getTdCount() {
        return this.tdCount;
    }

    public ObservableDataSet getDetails() {
        return this.details;
    }

    public void incrementBa() {
        int oldValue = this.baCount;
        this.baCount = Math.max(1, this.baCount + 1);
        this.logCounts(this.tdCount, oldValue);
    }

    public void decrementBa() {
        int oldValue = this.baCount;
        this.baCount = Math.max(0, this.baCount - 1);
        this.logCounts(this.tdCount, oldValue);
    }

    public int getBaCount() {
        return this.baCount;
    }

    /**
     * Takes the previous values and compares each with the current field to choose the marker. For
     * example, TD going from 2 to 3 with BA at 0 logs "(+TD=3, BA=0)", and an unchanged counter
     * gets no marker.
     */
    private void logCounts(int prevTdCount, int prevBaCount) {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[..........]COM-CVS-DS: ");
        sb.append(this.quote);
        sb.append(" (");
        if (prevTdCount < this.tdCount) {
            sb.append('+');
        } else if (prevTdCount > this.tdCount) {
            sb.append('-');
        }
        sb.append("TD=");
        sb.append(this.tdCount);
        sb.append(", ");
        if (prevBaCount < this.baCount) {
            sb.append('+');
        } else if (prevBaCount > this.baCount) {
            sb.append('-');
        }
        sb.append("BA=");
        sb.append(this.baCount);
        sb.append(')');
        ConsoleLogger.println(sb.toString());
        // The builder comes from a shared pool, so it is returned only after toString has copied
        // its contents and must not be touched afterwards.
        StringBuilderPool.recycle(sb);
    }
}
