package CVS.contract.lookup;

/**
 * Determines what options the user have chosen when
 * printing the symbols; whether to use titles,
 * separators, headers, how to sort, etc.
 */
class PrintOptions {

    // How to sort the symbols (ID or name)
    private SortField sortOrder;

    // Whether titles shall be printed.
    private boolean showTitles;

    // Whether separators shall be printed.
    private boolean showSeparators;

    // Whether group headers shall be printed.
    private boolean showHeaders;

    /**
     * Class constructor
     */
    PrintOptions(SymbolPrintable owner){
        // All flags start false and the sort order null. In SymbolGroup a null order sorts by
        // description.
        super();
    }

    /**
     * Get how to sort the symbols (ID or name)
     *
     * @return the sortOrder.
     */
    public SortField getSortOrder() {
        // Read by PrintPageBuilder.layout before the groups are sorted.
        return sortOrder;
    }

    /**
     * Get the showTitles flag.
     *
     * @return the showTitles;
     */
    public boolean getShowTitles() {
        return showTitles;
    }

    /**
     * Determines whether separators shall be printed.
     *
     * @return the showSeparators.
     */
    public boolean getShowSeparators() {
        return showSeparators;
    }

    /**
     * Determines whether group headers shall be printed.
     *
     * @return the showHeaders.
     */
    public boolean getShowHeaders() {
        return showHeaders;
    }

    /**
     * @param order
     */
    public void setSortOrder(SortField order) {
        sortOrder = order;
    }

    /**
     * @param b
     */
    public void setShowTitles(boolean b) {
        showTitles = b;
    }

    /**
     * @param b
     */
    public void setShowSeparators(boolean b) {
        showSeparators = b;
    }

    /**
     * @param b
     */
    public void setShowHeaders(boolean b) {
        showHeaders = b;
    }
}
