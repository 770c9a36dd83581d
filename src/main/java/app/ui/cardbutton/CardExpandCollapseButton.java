/*
 * Paints a minimize/maximize glyph directly in the button color. The expanded flag selects which
 * shape is drawn. setExpanded only stores the flag; it does not repaint.
 */
package app.ui.cardbutton;

import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Graphics2D;

public final class CardExpandCollapseButton extends CardButton {

    private boolean expanded = true;

    public CardExpandCollapseButton(String title) {

        super(title);

        setToolTipText("Minimize/Maximize");

    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);

        try {

            Graphics2D g2 = (Graphics2D) graphics;

            g2.setColor(getColor());

            int size = getPreferredSize().width;

            int figureSize = size * 15 / 100;
            // force even size
            if (figureSize % 2 != 0) figureSize++;

            int translationMaximum = 1;

            // In the expanded state a single bar is drawn along the bottom edge. For a side of 20
            // the bar is 4 high, starts at x=1 and has its top at y=15.
            if (expanded) {

                g2.fillRect(translationMaximum, size - figureSize - 1, size, figureSize);

            } else {

                // In the collapsed state a filled strip a quarter of the side high is drawn (5 for
                // a side of 20), plus an outlined box starting at x=1 with width and height of
                // side minus 2.
                int figureSizeScaled = size / 4;
                g2.fillRect(translationMaximum, 0, size - translationMaximum, figureSizeScaled);
                g2.drawRect(translationMaximum, 0, size - 1 - translationMaximum, size - 2);

            }

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardExpandCollapseButton.paintComponent() - ");

        }

    }

    public boolean isExpanded() {
    
        return expanded;

    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
