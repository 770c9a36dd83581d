package CVS.ComponentsV2;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
	Color resource that can return a wrapped color instead of itself.
*/

public class ThemeColor 	extends 	ColorUIResource
{
	/** The color wrapped by this instance. */
	
	private Color color;
	
	/**
	 * The given color becomes this resource's own RGB value.
	 */
	public ThemeColor(Color color)
	{super(color); this.color = color;}
	
	/** Returns the wrapped color, or this instance when none is set. */
	
	public Color getColor() 
	{return color != null ? color : this;}
}
