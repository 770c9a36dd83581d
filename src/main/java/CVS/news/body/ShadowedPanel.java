/*
 * Adds a uniform empty border (3 by default) and paints a soft grey outline inside that border
 * area, one rectangle per pixel of border width. Each ring is one pixel further in and more opaque
 * than the one outside it.
 */
package CVS.news.body;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.EmptyBorder;

public class ShadowedPanel extends ComponentPanel {

    // === Fields ===

    private final int borderWidth;

    // === Construction & Disposal ===

    public ShadowedPanel() {
        this(3);
    }

    public ShadowedPanel(int border) {
        super();
        this.borderWidth = border;
        // The same width is kept in borderWidth, which sets the number of rings painted.
        setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // first, let's allow the superclass to do its painting.
        super.paintComponent(g);
        try {
            // Painting only happens while the border is still an EmptyBorder; after setBorder
            // replaces it with another kind, no outline is drawn.
            if (getBorder() instanceof EmptyBorder) {
                EmptyBorder eb = (EmptyBorder) getBorder();
                Insets ins = eb.getBorderInsets();
                int opa = 50;   // starting alpha ...
                // With the original border the top inset equals borderWidth, so sTop starts at 0,
                // the panel's top edge.
                int sTop = ins.top - borderWidth;

                Color sColor = new Color(220, 220, 220);

                // With borderWidth 3 and a 100x80 panel, the rings are (0,0,99,79), (1,1,97,77)
                // and (2,2,95,75): x and sTop move in by one pixel, and width and height shrink by
                // two each step.
                for (int i = 0; i < borderWidth; i++) {
                    g.setColor(new Color(sColor.getRed(), sColor.getGreen(), sColor.getBlue(), opa));
                    // let's draw a growing outline until the border's corner is filled.
                    g.drawRect(ins.left - borderWidth + i, sTop,
                            getWidth() - ins.left - ins.right + (borderWidth - i) * 2 - 1,
                            getHeight() - sTop - ins.bottom + borderWidth - i - 1);
                    // Alpha grows by 120 percent of itself each ring and is capped at 255: 50,
                    // then 110, then 242, then 255.
                    opa = Math.min(opa + (opa * 120 / 100), 255);
                    sTop++;
                }
            } // end if - custom border
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ShadowedPanel.paintComponent() - ");
        }
    }
}
