/*
 * Undecorated window owned by the frame of a component and shown just below that component. It
 * paints lines of text in a fixed font on a coloured box with a border. setText splits text into
 * lines and repaints. paint draws the lines and then resizes the window to fit, which repaints
 * again only when the size changed. close hides the window, releases the line list and drops the
 * owner; later close calls return at once.
 */
package CVS.filter;

import CVS.ComponentsV2.FontFactory;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JWindow;

class Tooltip extends JWindow {
    private static final Font tooltipFont = FontFactory.getFontByFamily(CVS.ComponentsV2.FontFamily.FAMILY_VERDANA, 10.0F, CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
    private boolean closed = false;
    private Color background;
    private Color border;
    private ObjectList lines;
    private Component owner;

    public Tooltip(Component owner) {
        super(JOptionPane.getFrameForComponent(owner));
        this.owner = owner;
        background = new Color(153, 204, 255);
        border = new Color(0, 0x33, 102);
        // The 30 by 30 size holds only until the first paint measures the lines.
        this.setBounds(0, 0, 30, 30);
        lines = new ObjectList(1);
    }

    public void close() {
        // The closed flag makes repeated close calls harmless.
        if (closed)
            return;
        if (this.isVisible())
            this.setVisible(false);
        closed = true;
        lines.release();
        owner = null;
    }

    @Override
    public void setVisible(boolean isVisible) {
        try {
            if (isVisible) {
                // The window's left edge aligns with the owner's, and its top sits at the owner's
                // bottom edge.
                Point location = owner.getLocationOnScreen();
                setBounds(location.x, location.y + owner.getHeight(), getWidth(), getHeight());
            }
            super.setVisible(isVisible);
        } catch (Exception e) {
            // Other exceptions, such as getLocationOnScreen failing when the owner is not showing,
            // are swallowed silently, so the window just stays hidden.
            if (e instanceof ArrayIndexOutOfBoundsException) {
                ErrorReporter.report(e, getClass(),
                        "Array Index Out Of Bounds Exception caught in: CVS.Modules.OrderEntry.Filters.Tooltip.java");
            }
        }
    }

    /**
     * This only moves a visible window, so it can be called freely whenever the owner moves.
     */
    public void reposition() {
        if (this.isVisible()) {
            Point location = owner.getLocationOnScreen();
            setBounds(location.x, location.y + owner.getHeight(), getWidth(), getHeight());
        }

    }


    /**
     * Paint the tooltip.
     *
     * @param g Graphics object.
     */
    @Override
    public void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.setColor(border);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.setColor(border);
        g.setFont(tooltipFont);
        int x = 3;
        int y = 3;
        FontMetrics metrics = g.getFontMetrics();
        int maxWidth = 0;
        int baseline = g.getFontMetrics().getAscent();
        // Each line is drawn with its baseline at y plus the font ascent, and y then advances by
        // one font height.
        for (int i = 0; i < lines.size(); i++) {
            String s = (String) lines.get(i);
            g.drawString(s, x, y + baseline);
            maxWidth = Math.max(metrics.stringWidth(s), maxWidth);
            y += metrics.getHeight();
        }
        updateSize(3 + maxWidth + 3, y + 3 + 3);
    }

    public void setText(String text) {
        lines.clear();
        // StringTokenizer skips empty tokens, so blank lines disappear.
        StringTokenizer st = new StringTokenizer(text, "\n", false);
        while (st.hasMoreTokens()) {
            lines.add(st.nextToken());
        }
        this.repaint();
    }

    /**
     * Repainting only when a dimension changes stops the paint and resize cycle once the size has
     * settled.
     */
    private void updateSize(int w, int h) {
        boolean dochange = false;
        if (getWidth() != w) {
            setBounds(getX(), getY(), w, getHeight());
            dochange = true;
        }
        if (getHeight() != h) {
            setBounds(getX(), getY(), getWidth(), h);
            dochange = true;
        }
        if (dochange) {
            this.repaint();
        }
    }
}
