package CVS.timesales;

/**
 * Notified when the trades table changes.
 */
public interface TradeTableListener {
    /**
     * Called by notifyListeners, for example after highlightRange marks rows.
     */
    void onRefresh();
}
