package CVS.chart;

/**
 * Notified as indicators are added or removed, and on other changes.
 */
public interface ItemSetListener {
	public void onIndicatorAdded(AbstractIndicator chartModule);
	public void onIndicatorRemoved(AbstractIndicator chartModule);
	public void onChanged();
}
