package CVS.opm.tradesummary;

/**
 * Interface implemented by custom types that want to receive notifications
 * about the summary totals changing.
 */
public interface SummaryListener2 {

	/**
	 * Callback used by the notifier instance to signal the listeners about a
	 * change that occurred in the summary.
	 */
	public void onSummaryChanged();
}
