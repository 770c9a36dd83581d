package CVS.chart.orderentry;

/**
 * Widgets which implements this marker interface could be refreshed
 * from time to time.
 *
 */
interface Refreshable {

    /**
     * Called from time to time, not tied to one specific event.
     */
    void refresh();

}
