/*
 * Receives both switch states together whenever the editor reports a selection change.
 */
package CVS.order.session;

public interface ParkCareListener {

	public void onSelectionChanged(boolean parkSelected,boolean careSelected);
	
}
