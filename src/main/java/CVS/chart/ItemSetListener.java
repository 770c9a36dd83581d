package CVS.chart;

/**
 * Notified as indicators are added or removed, and when all of them are cleared.
 */
public interface ItemSetListener {
	public void onItemAdded(AbstractIndicator chartModule);
	public void onItemRemoved(AbstractIndicator chartModule);
	public void clear();
}
