package CVS.A.quote;

public class Quote {
    // <editor-fold defaultstate="collapsed" desc="Properties">
    private QuoteType type;
    private double value;
    private long timestamp;
    // </editor-fold>

    //
    // #region Printer API
    //

    /*
     * Debug routines
     */

    /**
     * Get basic model description with no data
     *
     * @return The model's description
     */
    @Override
    public String toString() {
        // Debug text only. The "id" label prints the quote type; there is no separate identifier
        // field.
        return getClass() + " - id: " + type + " value: " + value + " timestamp: " + timestamp;
    }

    //
    // Printer API
    // #endregion
    //
}
