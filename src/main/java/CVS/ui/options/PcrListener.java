package CVS.ui.options;

/**
 * Listener notified on table or PCR changes.
 */
public interface PcrListener {
	
	/** Called on change of PCR or table content. */
	public void onUpdate();

}
