/*
 * Shared mutable colors used by all of the tree widget's painting, so a change here affects every
 * component.
 */
package CVS.r.i.order;

import java.awt.Color;

class Palette
{
	public static Color borderColor= new Color(95,95,182);
	public static Color idleFill=new Color(116,111,142);
	public static Color activeFill=new Color(117,106,174);
	public static Color activeText=new Color(255,255,204);
	public static Color idleText=Color.WHITE;
	public static Color accentColor=Color.ORANGE;
}
