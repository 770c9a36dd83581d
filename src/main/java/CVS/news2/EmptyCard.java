/*
 * Builds a placeholder card with a header on top and a scroll pane below. The header is cast to
 * EmptyCardHeader to reach its customize field. It computes its own preferred size from those two
 * parts and paints a two-line shadow inside its empty border.
 */
package CVS.news2;

import CVS.q.s.a.newsbar.NewsField;
import CVS.news.print.Colors;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public class EmptyCard extends NewsCard {

    public EmptyCard(int x) {
        // For example, x = 3 gives the identifier "Empty Card 3", which is passed to the
        // superclass as both of its first two arguments.
        this("Empty Card " + x);
    }

    public EmptyCard(String ident) {
        super(ident, ident);
        // Layout is built right after the superclass constructor, so the header and scroll pane
        // from it must exist by now.
        buildLayout();
    }

    // === Construction & Disposal ===

    @Override
    public void release() {
        if (canClose()) return;
        super.release();
    }

    // ===  Pseudo Delegates ===

    @Override
    public Dimension getCardSize() {
        Dimension d = new Dimension();
        try {
            // Example: scroll pane 200x150, header height 30, insets 2 on each side gives 204x184
            // when the scroller is visible and 204x34 when it is hidden; the width comes from the
            // scroll pane either way.
            int h = getScrollPane().getPreferredSize().height; // the scroller
            int h2 = getHeader().getPreferredSize().height;
            int height = (getScrollPane().isVisible() ? h + h2 : h2);
            Insets bins = getInsets();
            d = new Dimension(getScrollPane().getPreferredSize().width + bins.left + bins.right, height + bins.top + bins.bottom);
        } catch (Throwable t) {
            // d is assigned only after every step succeeds, so a failure returns an empty 0x0
            // dimension.
            ErrorReporter.report(t, getClass(), "EmptyCard.getCardSize() - ");
        }
        return d;
    }

    @Override
    void buildLayout() {
        setLayout(new BorderLayout());
        add(getHeader(), BorderLayout.NORTH);
        add(getScrollPane(), BorderLayout.CENTER);
    }

    public NewsField getCustomizePanel() {
        // The cast requires the header to be an EmptyCardHeader; any other header type throws
        // ClassCastException here.
        EmptyCardHeader ch = (EmptyCardHeader) getHeader();
        return ch.getCustomizePanel();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // first, let's allow the superclass to do its painting.
        super.paintComponent(g);
        try {
            if (getBorder() instanceof EmptyBorder) {
                EmptyBorder eb = (EmptyBorder) getBorder();
                Insets ins = eb.getBorderInsets();
                int opa = 50;   // starting alpha ...
                // Unlike ShadowedPanel, the ring count is fixed at 2 and sTop stays at the top
                // inset, so both rings start on the same row.
                int cornerSweep = 2;     // Number of shadow lines to draw
                int sTop = ins.top;

                Color sColor = Colors.LIGHT_GREY;

                for (int i = 0; i < cornerSweep; i++) {
                    g.setColor(new Color(sColor.getRed(), sColor.getGreen(), sColor.getBlue(), opa));
                    // let's draw a growing outline until the border's corner is filled.
                    g.drawRect(ins.left - cornerSweep + i, sTop,
                            getWidth() - ins.left - ins.right + (cornerSweep - i) * 2 - 1,
                            getHeight() - ins.top - cornerSweep - i);
                    // Alpha goes from 50 to 110; with two rings the cap at 255 is not reached.
                    opa = Math.min(opa + (opa * 120 / 100), 255);
                }
            } // end if - custom border
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EmptyCard.paintComponent() - ");
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The scroll pane is null if this runs during superclass construction; resizing is skipped
        // then.
        if (getScrollPane() == null) return;
        resize();
    }
}
