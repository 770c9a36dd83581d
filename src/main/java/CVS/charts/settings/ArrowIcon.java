package CVS.charts.settings;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Icon which draws a triangular arrow indication.
 * Use this with buttons or menus whenever an arrow is contained in the button/menu.
 */
class ArrowIcon implements Icon, SwingConstants {

    /** the size of the arrow in the graphics space */
    private int arrowSize;
    /** the size of the icon */
    private int size;
    /** the direction of the arrow; either NORTH, SOUTH, EAST, or WEST */
    private int direction;
    /** true for filled arrows, false for hollow */
    private boolean filled;
    private BasicArrowButton arrowButton;

    /**
     * Create a graphic in the specified direction and filled style.
     * @param direction the direction of the arrow
     * @param filled a filled arrow if true; a hollow arrow if false
     */
    public ArrowIcon(int direction,boolean filled) {
        // Default size 11 gives an arrow size of 5, since the constructor halves it with integer
        // division.
        this(11,direction,filled);
    }

    /**
     * Create a graphic in the specified direction, total size, and filled style.
     * @param size the total size of the graphic in pixels
     * @param direction  the direction of the arrow - NORTH, SOUTH, EAST, or WEST
     * @param filled a filled arrow if true; a hollow arrow if false
     */
    public ArrowIcon(int size, int direction, boolean filled) {
        // Integer division drops the remainder, so an odd size such as 11 gives an arrow size of
        // 5.
        arrowSize 	= size / 2;
        this.size   = size;
        this.direction= direction;
        this.filled	= filled;
        // The button is never shown; it only supplies paintTriangle, which draws the arrow in
        // paintIcon.
        arrowButton = new BasicArrowButton(direction);
    }

    /**
     * Draws the icon at the specified location.  Icon implementations
     * may use the Component argument to get properties useful for
     * painting.
     *
     * @param c the component the icon is painted on; not used
     * @param g the graphics context in which the painting should be done
     * @param x the x position of the icon origin
     * @param y the y position of the icon origin
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawn with arrowSize rather than size; the component argument is ignored.
        arrowButton.paintTriangle(g,x,y,arrowSize,direction,filled);
    }

    /**
     * Returns the icon's width.
     *
     * @return an int specifying the fixed width of the icon.
     */
    @Override
    public int getIconWidth() {
        // NORTH and SOUTH arrows are size wide and arrowSize tall, while EAST and WEST swap the
        // two. Any other direction falls back to the NORTH/SOUTH shape.
        switch (direction) {
            case NORTH:
            case SOUTH:
                return size;
            case WEST:
            case EAST:
                return arrowSize;
        }
        return size;
    }

    /**
     * Returns the icon's height.
     *
     * @return an int specifying the fixed height of the icon.
     */
    @Override
    public int getIconHeight() {
        // Mirrors getIconWidth, so width and height always use the same direction rule.
        switch (direction) {
            case NORTH:
            case SOUTH:
                return arrowSize;
            case WEST:
            case EAST:
                return size;
        }
        return arrowSize;
    }
}
