/*
 * Swing panel that draws a rounded-border button with a centered label and reports clicks to a
 * SubmitListener as its action string. The ButtonMouseListener it owns supplies the hover state
 * read during paint and calls fireAction on each click. When destroy runs past its guard it
 * detaches that mouse listener and drops the SubmitListener, so later calls to fireAction do
 * nothing.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class SubmitButton extends ComponentPanel {

    private SubmitListener listener;
    private String action;
    private String label;
    private Color foreground;
    private Color background;
    private Color hoverColor;
    private Color textColor;
    private ButtonMouseListener mouseHandler;

    public SubmitButton(String action, String label, SubmitListener listener) {
        this.listener = listener;
        this.action = action;
        this.label = label;
        // Kept in a field so paint can read its hover flag and destroy can remove it.
        this.mouseHandler = new ButtonMouseListener(this);
        setOpaque(true);
        addMouseListener(mouseHandler);
        background = Color.WHITE;
        foreground = Color.BLACK;
        hoverColor = Color.RED;
        textColor = Color.RED;
        setBackground(background);
        moveBy(80, 30);
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        removeMouseListener(mouseHandler);
        listener = null;
        super.destroy();
    }

    final void fireAction() {
        // Reads the field once into a local, so a destroy that clears it between the null check
        // and the call cannot lead to a call on null.
        SubmitListener l = listener;
        if (l != null) {
            l.onAction(action);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            Color border, fg;

            if (mouseHandler.isHovered()) {
                border = hoverColor;
                fg = textColor;
            } else {
                // The idle border blends background and foreground with weight 0.5; hovering
                // switches the border and the text to the hover and text colors.
                border = ColorUtil.blend(background, foreground, 0.5);
                fg = foreground;
            }
            g.setColor(border);
            // Width and height minus one keep the right and bottom border lines inside the panel.
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);

            Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            g.setFont(f);

            FontMetrics fm = g.getFontMetrics(f);
            int width = fm.stringWidth(label);
            int height = fm.getAscent();

            int x = (getWidth() - width) >> 1;
            // Adding the ascent to the height and halving centers the ascent vertically; for
            // example, height 30 and ascent 12 give (30 + 12) >> 1 = 21, which the next line moves
            // up to 20.
            int y = (getHeight() + height) >> 1;

            y -= 1;

            Graphics2D g2 = (Graphics2D) g;

            RenderingHintsCache c = RenderingHintsCache.getInstance();

            // Saves the current hints before switching to desktop text hints and restores them
            // after drawing, so later painting on the same Graphics keeps its own hints.
            Map old = c.getHints(g2);
            c.setHints(g2, c.getDesktopHints());

            g.setColor(fg);
            g.drawString(label, x, y);

            c.setHints(g2, old);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Date picker - submit button - paint");
        }
    }
}
