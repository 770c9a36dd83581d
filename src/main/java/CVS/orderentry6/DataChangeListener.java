/*
 * Callback that OrderEntryPanel calls after a load replaces its matches.
 */
package CVS.orderentry6;

public interface DataChangeListener {
	
	void onChanged();
}
