/*
 * Builds the default increase and decrease buttons for integer editors, choosing each icon by
 * layout. Each create method wraps the icon from its matching get method in an IconItem named
 * "Decrease" or "Increase", and attaching to an editor adds nothing.
 */
package CVS.ComponentsV2.editors;

import java.awt.Font;

import javax.swing.ImageIcon;

import CVS.IconLoader;

/**
 * Default button styling for integer editors: '<' and '>' icons for side buttons,
 * "Decrease" and "Increase" icons for spinning buttons.
 */
public class DefaultButtonStyle implements ButtonStyle
{
    @Override
    public IconItem createDecreaseButton(ButtonLayout layout, Font font)
    {
	return new IconItem("Decrease", getDecreaseIcon(layout, font));
    }

    @Override
    public IconItem createIncreaseButton(ButtonLayout layout, Font font)
    {
	return new IconItem("Increase", getIncreaseIcon(layout, font));
    }

    @Override
    public void attachTo(AbstractIncreaseDecreaseEditor editor)
    {
    }

    @Override
    public ImageIcon getDecreaseIcon(ButtonLayout layout, Font font)
    {
	// SPINNING_BUTTONS loads the "Decrease" icon; SIDE_BUTTONS, or a null layout, falls through to
	// "<". The increase getter below mirrors this with "Increase" and ">".
	return layout == ButtonLayout.SPINNING_BUTTONS ? IconLoader.loadIcon("Decrease") : IconLoader.loadIcon("<");
    }

    @Override
    public ImageIcon getIncreaseIcon(ButtonLayout layout, Font font)
    {
	return layout == ButtonLayout.SPINNING_BUTTONS ? IconLoader.loadIcon("Increase") : IconLoader.loadIcon(">");
    }
}
