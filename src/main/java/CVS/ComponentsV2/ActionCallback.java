package CVS.ComponentsV2;

/**
 * Single-method callback with no arguments and no result.
 */
public interface ActionCallback
{
	/** Runs this action. */
	 
	public void onAction();
	
}
