package CVS.contract.lookup;

/**
 * Listens for changes to the "symbol" attribute and notifies the LegQuote when it's changed.
 */
class SymbolSelectionListener implements ValueListener {
    // LegQuote to notify if the "symbol" attribute changes.
    final LegQuote target;
    /**
     * Class constructor.
     * @param quote LegQuote to handle notification for.
     */
    SymbolSelectionListener(LegQuote quote){
        super();
        target = quote;
    }
    /**
     * Handles value changes.
     *
     * @see ValueListener#onChange(java.lang.String)
     */
    @Override
    public void onChange(String name) {
        // This listener only listens for changes to the "symbol" attribute!
        if(name.equals("symbol")){
            // Reached only for the exact, case-sensitive name "symbol". A null name throws before
            // this line, since equals is called on it.
            target.symbolChanged();
        }
    }
}
