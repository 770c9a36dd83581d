package CVS.M.frame.group;

import java.awt.Color;

/**
 * A color source that always returns a fixed color set at construction.
 */
public class FixedColor
	implements ColorSource
{
	private Color color;

	/**
	 * The color is stored as given, null included, and returned unchanged.
	 */
	public FixedColor( Color color ) {
		super();
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}
}
