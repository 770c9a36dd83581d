package CVS.H.chart.overlay;

/**
 * Receiver of the three kinds of requests that RefreshScheduler passes on.
 */
public interface Refreshable {

    /**
     * Update contents of this cell without changing its width.
     */
	public void update();
	
    /**
     * Update contents and size of this cell.
     */
	public void refresh();
	
    /**
     * Force a "reset" of cell.
     */
	public void reset();
}
