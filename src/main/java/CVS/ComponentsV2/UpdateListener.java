package CVS.ComponentsV2;

/**
 * No-argument callback invoked when an update occurs.
 */
public interface UpdateListener
{
	/** Called when an update occurs. */
		
	public void onUpdate();
}
