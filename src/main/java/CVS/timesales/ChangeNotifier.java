package CVS.timesales;

/**
 * Callback used to notify a listener of a change.
 *
 */
public interface ChangeNotifier {
	
	/**
	 * No details are passed; the listener re-reads whatever changed.
	 */
	void notifyChanged();
}
