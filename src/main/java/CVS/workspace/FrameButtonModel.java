package CVS.workspace;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Model of a title bar button: its command name, tooltip, size and the drawing of its icon.
 */
interface FrameButtonModel
{
    /**
     * The command the button sends when clicked.
     */
    String getName();

    String getTooltip();

    int getWidth();

    int getHeight();

    void paintIcon(Graphics g, Color color);

    /**
     * Switches the icon between its normal and double size drawing.
     */
    void setLarge(boolean large);
}
