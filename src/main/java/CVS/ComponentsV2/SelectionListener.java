package CVS.ComponentsV2;

/**
 * Receives the ToolsBar instance that has just been selected.
 */
public interface SelectionListener
{
	/** Called once the given tools bar has been selected. */
    	
    public void onSelect(ToolsBar toolbar);
}
