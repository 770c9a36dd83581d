package CVS.quotes;

/**
 * Counts data source requests and remembers which data source kinds were marked.
 */
class ThrottleBudget {
    /**
     * Bits of the data source kinds that have been marked.
     */
    private int flags;

    /**
     * Remaining number of requests.
     */
    private int budget;

    /**
     * Creates a budget with the initial allowance.
     * @param source The contract.
     */
    public ThrottleBudget(CVS.contract.Contract source) {
        reset();
    }

    /**
     * Clears the marks and sets the allowance to five per data source kind.
     */
    public void reset() {
        flags = 0x00;
        // The allowance is one shared pool, not one per kind. Example: four kinds give 5 * 4 = 20
        // requests in total.
        budget = 5 * SourceKind.values().length;
    }

    /**
     * Marks a data source kind as already requested.
     * @param source Data source kind.
     */
    public void mark(SourceKind source) {
        if (source == null) return;
        // One bit per kind, chosen by ordinal, which fits an int while there are at most 32 kinds.
        int mask = 1 << source.ordinal();
        flags |= mask;
    }

    /**
     * Uses one unit of the budget and tells whether the kind is not marked yet.
     * @param source The requested data source kind.
     *
     * @return True if budget remained and the kind is not marked.
     */
    public boolean tryConsume(SourceKind source) {
        if (source == null) return false;
        if (!hasRemaining()) {
            return false;
        }

        // A unit is spent even when the kind is already marked and false is returned.
        budget--;

        int mask = 1 << source.ordinal();
        // Checking does not mark; mark has to be called separately.
        return (flags & mask) != mask;
    }

    /**
     * Query to view if budget remains.
     *
     * @return True if budget remains, false otherwise.
     */
    public boolean hasRemaining() {
        return budget > 0;
    }
}
