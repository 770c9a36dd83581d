package CVS.options.pricing;

/** Listener for net positions updates. */

public interface PositionsListener 
{
	/** Notifies the listener that the positions collection has changed. */
	
	public void onPositionsChanged();
}
