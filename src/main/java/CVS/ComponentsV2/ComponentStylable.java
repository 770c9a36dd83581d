package CVS.ComponentsV2;

import java.awt.Font;

/**
 * Style hook that takes either a RadioButton or a Font.
 */
public interface ComponentStylable
{
	/** Updates the specified radio button. */
	 
	public void applyStyle(RadioButton component);
	
	/** Applies the specified font. */
	 
	public void applyStyle(Font component);
}
