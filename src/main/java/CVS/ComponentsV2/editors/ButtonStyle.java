package CVS.ComponentsV2.editors;

import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Base interface for button styling in integer editors.
 */
public interface ButtonStyle
{
	/**
	 * Creates a decrease button for the specified layout.
	 *
	 * @param layout The button layout (SIDE_BUTTONS or SPINNING_BUTTONS)
	 * @param font The font used for button labeling
	 * @return The created decrease IconItem
	 */
	IconItem createDecreaseButton(ButtonLayout layout, Font font);

	/**
	 * Creates an increase button for the specified layout.
	 *
	 * @param layout The button layout (SIDE_BUTTONS or SPINNING_BUTTONS)
	 * @param font The font used for button labeling
	 * @return The created increase IconItem
	 */
	IconItem createIncreaseButton(ButtonLayout layout, Font font);

	/**
	 * Attaches this button style to an integer editor instance.
	 *
	 * @param editor The integer editor to attach to
	 */
	void attachTo(AbstractIncreaseDecreaseEditor editor);

	/**
	 * Gets the decrease icon for the specified layout.
	 *
	 * @param layout The button layout
	 * @param font The font used for icon labeling
	 * @return The decrease icon
	 */
	ImageIcon getDecreaseIcon(ButtonLayout layout, Font font);

	/**
	 * Gets the increase icon for the specified layout.
	 *
	 * @param layout The button layout
	 * @param font The font used for icon labeling
	 * @return The increase icon
	 */
	ImageIcon getIncreaseIcon(ButtonLayout layout, Font font);
}
