/*
 * Spinner button factory that also supplies a square edit button showing a calendar icon, with
 * icon and button sizes derived from the font size.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.editors.FullButtonStyle;
import CVS.ComponentsV2.editors.IconItem;
import CVS.util.SwingUtils2;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class CalendarButtonFactory extends SpinnerButtonFactory implements FullButtonStyle 
{

	@Override
    public IconItem createEditButton(Font font)
	{
	    return new GlowIconButton("Edit",getEditIcon(font));
	}
	
	@Override
    public ImageIcon getEditIcon(Font font)
	{
	    // The icon side comes from linearScale with bounds 12 and 28 applied to the font size,
	    // truncated to an int, and is used for both width and height.
	    final int k=(int)SwingUtils2.linearScale(12.0,28.0,font.getSize());
		return IconLoader.loadIconForVersion("Pocket Calendar Small", k, k, LayoutVersion.V2024);
	}
	
	@Override
    public Dimension getEditSize(Font font)
	{
	    // The button side uses the larger bounds 14 and 32, so it is computed separately from the
	    // icon side.
	    final int k=(int)SwingUtils2.linearScale(14.0,32.0,font.getSize());
		return new Dimension(k,k);
	}

	
}
