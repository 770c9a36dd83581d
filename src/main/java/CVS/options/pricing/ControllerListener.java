package CVS.options.pricing;

import CVS.collections.ObjectListView;

/** Listener interface for all price change controller events. */

public interface ControllerListener 
{
	/**
	 * Provides the change in a controller's state.
	 * @param state the new state of the controller.
	 */
	
	public void onStateChanged( ControllerState state);
	
	
	/**
	 * Provides the data that has changed in this controller.
	 * @param data the new controller data.
	 */
	
	public void onPositionsChanged( ObjectListView data);
}
