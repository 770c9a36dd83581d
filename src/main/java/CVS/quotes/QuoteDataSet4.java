/*
 * Bundles one contract with a depth-quote descriptor and a history source built for it, and keeps
 * two usage counters, TD and BA. Callers change the counters through the increase and decrease
 * methods, and each change logs both counters, marking the one that moved. The descriptors are
 * exposed both as their concrete types and through their feed interfaces, and release frees both
 * before the base class does.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.CfdContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

public class QuoteDataSet4 extends LifecycleObject {
    private CfdContract contract;

    private QuoteDescriptor quoteDescriptor;
    private QuoteSource historyDescriptor;

    private int tdCount;
    private int baCount;

    // ========== public part of the interface ==========

    // === constructor methods

    public QuoteDataSet4(CfdContract contract) {
        this.contract = contract;
        quoteDescriptor = new QuoteDescriptor(contract);
        historyDescriptor = new QuoteSource(contract);

        tdCount = 0;
        baCount = 0;
    }

    /**
     * Clones start with both counters at zero; the contract and the two descriptors are copied.
     */
    public QuoteDataSet4(QuoteDataSet4 otherDataSet) {
        // The contract reference is shared with the source object, while each descriptor is
        // rebuilt through its own copy constructor.
        contract = otherDataSet.contract;
        quoteDescriptor = new QuoteDescriptor(otherDataSet.quoteDescriptor);
        historyDescriptor = new QuoteSource(otherDataSet.historyDescriptor);

        tdCount = 0;
        baCount = 0;
    }


    // ========== implementation part of the interface ==========

    // === overridden methods of the base class

    @Override
    public void release() {
        // Once released, a second call returns here, so the descriptors are not released twice.
        if (isReleased2()) return;

        quoteDescriptor.release();
        historyDescriptor.release();

        super.release();
    }


    @Override
    public Object clone()
    {
        return new QuoteDataSet4(this);
    }


    // === accessors and usage counters

    public MarketDepthFeed getMarketDepthFeed() {
        // Returns the same object as getQuoteDescriptor, seen through its feed interface.
        return quoteDescriptor;
    }


    public QuoteDescriptor getQuoteDescriptor() {
        return quoteDescriptor;
    }


    public void increaseTdCount() {
        int prevTdCount = tdCount;
        // The floor of 1 also catches int overflow: from Integer.MAX_VALUE the sum wraps negative
        // and the count becomes 1.
        tdCount = Math.max(1, tdCount + 1);
        logCounters(prevTdCount, baCount);
    }


    public void decreaseTdCount() {
        int prevTdCount = tdCount;
        // Never goes below zero, so a decrease at 0 keeps 0 and the log shows no sign for TD.
        tdCount = Math.max(0, tdCount - 1);
        logCounters(prevTdCount, baCount);
    }


    public int getTdCount() {
        return tdCount;
    }


    public ObservableDataSet getHistoryFeed() {
        return historyDescriptor;
    }


    public QuoteSource getHistoryDescriptor() {
        return historyDescriptor;
    }


    public void increaseBaCount() {
        int prevBaCount = baCount;
        baCount = Math.max(1, baCount + 1);
        // Passing the unchanged tdCount means only BA gets a sign in the log line.
        logCounters(tdCount, prevBaCount);
    }


    public void decreaseBaCount() {
        int prevBaCount = baCount;
        baCount = Math.max(0, baCount - 1);
        logCounters(tdCount, prevBaCount);
    }


    public int getBaCount() {
        return baCount;
    }


    // ========== non-public part of the interface ==========

    // === internal methods

    // logs both counters, marking which one went up or down
    private void logCounters(int prevTdCount, int prevBaCount) {
        StringBuilder builder = StringBuilderPool.acquire();
        builder.append("[..........]CFD-CVS-DS: ");
        builder.append(contract);
        builder.append(" (");
        // For TD going from 2 to 3 with BA at 0, the line ends with (+TD=3, BA=0).
        if (prevTdCount < tdCount) {
            builder.append('+');
        } else if (prevTdCount > tdCount) {
            builder.append('-');
        }
        builder.append("TD=");
        builder.append(tdCount);
        builder.append(", ");
        if (prevBaCount < baCount) {
            builder.append('+');
        } else if (prevBaCount > baCount) {
            builder.append('-');
        }
        builder.append("BA=");
        builder.append(baCount);
        builder.append(')');
        ConsoleLogger.println(builder.toString());
        // The text was already taken by toString, so the builder can go back to the pool.
        StringBuilderPool.release(builder);
    }

} // class QuoteDataSet4
