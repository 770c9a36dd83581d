package CVS.M.frame.group;

import java.awt.Color;

/**
 * An object that provides a color.
 */
public interface ColorSource {
	/**
	 * Get this source's color. 
	 */
	public Color getColor();
}
