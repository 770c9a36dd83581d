package CVS.timesales;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border that only shows the selected sides.
 */
public class EdgeBorder extends AbstractBorder {

    /**
     * Each enabled side is 1 px wide, so every inset is 1 or 0.
     */
    private Insets insets;

    private Color color;

    private boolean top;

    private boolean left;

    private boolean bottom;

    private boolean right;

    /**
     * Constructor specifies which of the four borders should be shown.
     */
    public EdgeBorder(boolean top, boolean left, boolean bottom, boolean right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;

        int t = top ? 1 : 0;
        int l = left ? 1 : 0;
        int b = bottom ? 1 : 0;
        int r = right ? 1 : 0;

        this.insets = new Insets(t, l, b, r);
        this.color = Color.DARK_GRAY;
    }

    /**
     * Get the current insets of the border.
     */
    @Override
    public Insets getBorderInsets(Component c) {
        // Returns the instance built in the constructor.
        return this.insets;
    }

    /**
     * Get the current insets of the border filled inside the passed object.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the caller's object instead of allocating a new one.
        insets.top = top ? 1 : 0;
        insets.left = left ? 1 : 0;
        insets.bottom = bottom ? 1 : 0;
        insets.right = right ? 1 : 0;

        return insets;
    }

    /**
     * Paint the border lines for the given area on the given graphics object.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        super.paintBorder(c, g, x, y, w, h);

        // The colour and origin are saved here and restored after drawing, so the Graphics is
        // handed back unchanged.
        Color c2 = g.getColor();
        g.translate(x, y);
        g.setColor(color);
        if (top)
            g.drawLine(0, 0, w - 1, 0);
        if (left)
            g.drawLine(0, 0, 0, h - 1);
        if (bottom)
            g.drawLine(0, h - 1, w - 1, h - 1);
        if (right)
            g.drawLine(w - 1, 0, w - 1, h - 1);
        g.translate(-x, -y);
        g.setColor(c2);
    }

    /**
     * Abstract border returns false from this method, while we always return
     * true.
     */
    @Override
    public boolean isBorderOpaque() {
        // The 1 px lines paint every pixel of the insets they cover.
        return true;
    }
}
