package CVS.charts.settings;

import CVS.OperatingSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * A button that has an arrow that indicates that this menu button has
 * popup menu with more options.
 */
public class ArrowMenu extends JMenu {
    // the arrow icon used to indicate that there is a popup menu
    ArrowIcon arrow = new ArrowIcon(SwingConstants.SOUTH, true);

    /**
     * Create a menu button with the specified String as the text
     * of the button.
     *
     * @param label a String specifying the text of the button
     */
    public ArrowMenu(String label) {
        super(label);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setFocusPainted(true);
        // use the basic menu UI on the Mac
        if (OperatingSystem.detect() == OperatingSystem.MAC) {
            // Only on the Mac is the menu switched to the basic UI.
            setUI(new BasicMenuUI());
        }
    }

    /**
     * Paints the menu, with the arrow button.
     *
     * @param g the graphics canvas for the component
     */
    @Override
    public void paintComponent(Graphics g) {
        // The menu is painted first so the arrow is drawn on top of it.
        super.paintComponent(g);

        Dimension size = getSize();
        // leave a little space before the arrow
        int x = Math.max(0, size.width - arrow.getIconWidth() - 3);
        int y = Math.max(0, (size.height - arrow.getIconHeight()) / 2);
        arrow.paintIcon(this, g, x, y);
    }

    /**
     * Return the background color for this component.
     */
    @Override
    public Color getBackground() {
        // Always white, whatever setBackground was given.
        return Color.white;
    }

    /**
     * Determine whether the component is opaque or transparent.
     *
     * @return true if the component is opaque; false otherwise
     */
    @Override
    public boolean isOpaque() {
        // Always opaque, so the white background is painted even if setOpaque(false) is called.
        return true;
    }
}
