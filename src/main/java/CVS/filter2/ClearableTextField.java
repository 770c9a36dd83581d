/*
 * A text field that, while the pointer is inside it, paints a square clear button marked with an X
 * at its right edge. The button is sized to the height inside the insets. ClearButtonMouseHandler
 * sets the three state flags and asks for repaints. paintComponent reads the flags to pick colours
 * and records the button bounds that isOverButton hit-tests against.
 */
package CVS.filter2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

class ClearableTextField extends JTextField {

    public static final Color DARK_GRAY = new Color(68, 68, 68);
    public static final Color MID_GRAY = new Color(140, 140, 140);
    public static final Color GRAY = new Color(150, 150, 150);
    public static final Color LIGHT_GRAY = new Color(194, 194, 194);
    public static final Color LIGHTER_GRAY = new Color(208,208, 208);
    public static final Color PALE_GRAY = new Color(227,227, 227);
    public static final Color VERY_PALE_GRAY = new Color(238,238,238);
    public static final Color NEARLY_WHITE = new Color(248,248,248);

    /**
     * Set while the pointer is inside the field; the button is painted only then.
     */
    boolean pressed;
    boolean hovered;
    /**
     * True from a press over the button until release or exit; it wins over hovered in every
     * colour choice.
     */
    boolean armed;

    private final ClearButtonMouseHandler mouseHandler = new ClearButtonMouseHandler(this);
    /**
     * Updated only when paintComponent draws the button; until then it is empty, so isOverButton
     * reports false.
     */
    private final Rectangle buttonBounds;

    public ClearableTextField() {
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        buttonBounds = new Rectangle();
        setCursor(Cursor.getDefaultCursor());
    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);

        if(!pressed) {
            return;
        }

        Dimension size = getSize();

        if(size.width < 10) {
            // do not paint
            return;
        }

        Insets insets = getInsets();
        // With insets of 6 on each side and height 30, buttonSize is 18; a visible width of 200
        // puts the button at x 176, y 6, and the first X stroke runs from (179, 9) to (191, 21).
        int buttonSize = size.height - insets.bottom - insets.top;

        Rectangle visibleRect = getVisibleRect();

        buttonBounds.x = visibleRect.width - insets.right - buttonSize;
        buttonBounds.y = insets.top;
        buttonBounds.width = buttonSize;
        buttonBounds.height = buttonSize;

        Color fill = fillColor();
        Color border = borderColor();
        Color line = lineColor();

        graphics.setColor(fill);
        graphics.fillRect(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height);
        graphics.setColor(border);
        graphics.drawRect(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height);
        graphics.setColor(line);

        Graphics2D g2d = (Graphics2D) graphics;
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // The previous anti-aliasing hint is saved and restored afterwards, so only the X strokes
        // are smoothed and later painting with this Graphics is unaffected.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int margin = 3;

        graphics.drawLine(buttonBounds.x + margin, buttonBounds.y + margin, visibleRect.width - insets.right - margin, visibleRect.height - insets.top - margin);
        graphics.drawLine(visibleRect.width - insets.right - margin, buttonBounds.y + margin, buttonBounds.x + margin, visibleRect.height - insets.top - margin);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * Each colour gets darker from idle to hovered to armed, except the border, which is the same
     * for hovered and armed; armed is tested first, so it wins over hovered.
     */
    private Color lineColor() {
        if(armed) {
            return DARK_GRAY;
        }

        if(hovered) {
            return MID_GRAY;
        }

        return GRAY;
    }

    private Color borderColor() {
        if(armed) {
            return LIGHT_GRAY;
        }

        if(hovered) {
            return LIGHT_GRAY;
        }

        return LIGHTER_GRAY;
    }

    private Color fillColor() {

        if(armed) {
            return PALE_GRAY;
        }

        if(hovered) {
            return VERY_PALE_GRAY;
        }

        return NEARLY_WHITE;
    }

    final boolean isOverButton(MouseEvent event) {
        return buttonBounds.contains(event.getPoint());
    }
}
