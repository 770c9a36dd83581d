/*
 * Table header renderer that fills the cell with a vertical gradient from light gray to the hover
 * color, then lets the superclass paint on top, always with empty text. When the cell has focus,
 * colors come from the UI manager's focus keys. Otherwise they come from the header itself. The
 * gradient and fill rectangle are cached and rebuilt only when needed.
 */
package CVS.enlt;

import CVS.ComponentsV2.SortHeaderRenderer;
import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Renders a table header cell without text over a vertical gradient background.
 */
class HeaderRenderer extends SortHeaderRenderer {
    private GradientPaint headerPaint = null;
    private Rectangle headerRect = null;

    /**
     * Creates a new HeaderRenderer.
     */
    public HeaderRenderer() {
        setHorizontalTextPosition(SwingConstants.LEADING);
        setHorizontalAlignment(SwingConstants.CENTER);
        // The matte border draws only a 1-pixel gray bottom and right edge, separating adjacent
        // header cells.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ThemeColors.BORDER_GRAY));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            if (table != null) {
                JTableHeader header = table.getTableHeader();

                if (header != null) {
                    Color fgColor = null;
                    Color bgColor = null;

                    // The look and feel may lack these focus keys. Null results fall back to the
                    // header's own colors.
                    if (hasFocus) {
                        fgColor = UIManager.getColor("TableHeader.focusCellForeground");
                        bgColor = UIManager.getColor("TableHeader.focusCellBackground");
                    }

                    if (fgColor == null) {
                        fgColor = header.getForeground();
                    }

                    if (bgColor == null) {
                        bgColor = header.getBackground();
                    }

                    this.setForeground(fgColor);
                    this.setBackground(bgColor);
                    this.setFont(header.getFont());
                }

                this.setHorizontalTextPosition(SwingConstants.LEADING);
                this.setHorizontalAlignment(SwingConstants.CENTER);
            }
        } catch (Throwable t) {}

        // Text is cleared for every cell, so the value passed in is never shown.
        this.setText("");
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        try {
            final int width = this.getWidth();
            final int height = this.getHeight();

            Graphics2D g2d = (Graphics2D) g;

            // The gradient is rebuilt on first paint or when the cell height differs from its
            // span. Width changes need no rebuild because the gradient is vertical only.
            if (this.headerPaint == null || Math.round(this.headerPaint.getPoint2().getY() - this.headerPaint.getPoint1().getY()) != this.getHeight()) {
                this.headerPaint = new GradientPaint(0, 0, ThemeColors.LIGHT_GRAY_BG, 0, this.getHeight(), ThemeColors.HOVER_BG, false);
            }

            g2d.setPaint(this.headerPaint);

            if (this.headerRect == null) {
                this.headerRect = new Rectangle(0, 0, width, height);
            } else {
                this.headerRect.setBounds(0, 0, width, height);
            }

            g2d.fill(this.headerRect);
        } catch (Throwable t) {}

        // The superclass paints after the fill, so its content lies over the gradient; it still
        // runs if the fill throws.
        super.paintComponent(g);
    }
}
