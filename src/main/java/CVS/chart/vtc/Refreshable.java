package CVS.chart.vtc;

/**
 * Data refresh notification.
 */
public interface Refreshable {

    /**
     * Refreshes owner data.
     */
    public void refresh();

}
