package CVS.ComponentsV2;

/**
 * Supplies the display text and the tooltip for a model.
 */
public interface LabelProvider
{
	/** Returns the text that labels this model in the user interface. */
	 
	public String getDisplayText();
	
	/** Returns the tooltip text. */
	 
	public String getTooltip();
}
