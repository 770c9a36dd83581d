/*
 * Paints the two-row column header of the grid: the top row has one label per PositionType kind,
 * each as wide as a full set of columns, and the second row repeats every column name under each
 * kind. Row height comes from the title font ascent and the insets, and the panel is two rows
 * high. Width tracks the GridModel's getSize(): the panel listens to the model, and
 * setAvailableWidth writes new column widths back into it, whose change event then resizes this
 * and every other listening panel.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.pricing.columns.PositionType;
import CVS.look.settings2.Alignment;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.look.settings2.TableSection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class HeaderPanel extends ComponentPanel implements GridListener {

    private LookSettings style;
    private GridModel model;
    /**
     * Set by updateSize and read by paintComponent for every cell.
     */
    private int ascent;
    private int padding;
    private int height;

    public HeaderPanel(GridModel model, LookSettings style) {
        super();
        this.model = model;
        this.style = style;
        setBackground(style.getColor(ColorKey.HEADER_BACKGROUND));
        // Model and style must be set first; computeHeaderHeight and updateSize read them.
        setWidth2(computeHeaderHeight());
        updateSize();
        registerListener();
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Runs before model is cleared because unregisterListener reaches the model through that
        // field.
        unregisterListener();
        style = null;
        model = null;
        super.dispose();
    }

    public void updateSize() {
        LookSettings currentStyle = this.style;
        if (currentStyle == null) {
            return;
        }
        Font font = currentStyle.getFont(FontKey.TABLE_TITLE);
        // Example: ascent 14 gives 10; insets 2 give padding 7, one row 10 + 12 + 14 = 36, and the
        // panel 72 high. Only the style is needed, so this works without a model.
        ascent = FallbackFont.getMetrics(font).getAscent() - 4;
        padding = 5 + currentStyle.getNumber(NumberKey.INSETS);
        height = ascent + 12 + padding * 2;
        int updatedHeight = 2 * height;
        setHeight2(updatedHeight);
        revalidate();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        LookSettings currentStyle = this.style;
        if (currentStyle == null) {
            return;
        }
        GridModel currentModel = this.model;
        if (currentModel == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        RenderingHintsCache renderingHintsCache = RenderingHintsCache.getInstance();
        Map hints = renderingHintsCache.getHints(g2);
        // The caller's hints are saved, desktop hints are used for the text, and the saved ones
        // are restored at the end; the early returns above leave before any change.
        renderingHintsCache.setHints(g2, renderingHintsCache.getDesktopHints());
        int xpos = 0;
        int ypos = 0;
        int cellHeight = height;
        int ascent = this.ascent;
        int padding = this.padding;
        Color foreground = currentStyle.getColor(ColorKey.HEADER_FOREGROUND);
        Font font = currentStyle.getFont(FontKey.TABLE_TITLE);
        Alignment alignment = currentStyle.getAlignment(TableSection.TABLE_HEADER);
        // first row: one title per kind
        for (int i = 0; i < currentModel.getKindCount(); i++) {
            PositionType kind = currentModel.getKind(i);
            String title = currentModel.getKindLabel(kind);
            // Each kind label spans the whole width of one set of columns.
            int cellWidth = currentModel.getTotalWidth();
            drawCell(g, title, xpos, ypos, cellWidth, cellHeight, ascent, padding, foreground, font, alignment);
            xpos += cellWidth;
        }
        // second row: the column headers repeated for every kind
        int header2Width = 0;
        ypos += cellHeight;
        // The second row switches to the header font but keeps the row height and ascent computed
        // from the title font.
        font = currentStyle.getFont(FontKey.TABLE_HEADER);
        for (int i = 0; i < currentModel.getCellCount(); i++) {
            String title = currentModel.getHeaderText(i);
            int cellWidth = currentModel.getColumnWidth(i);
            drawCell(g, title, header2Width, ypos, cellWidth, cellHeight, ascent, padding, foreground, font, alignment);
            header2Width += cellWidth;
        }
        g.setColor(currentStyle.getColor(ColorKey.TABLE_GRID));
        // Same boundary lines as the footer, at each multiple of getTotalWidth(), across both
        // rows.
        int deviation = 0;
        PositionType[] kinds = PositionType.values();
        for (int i = 0; i < kinds.length; i++) {
            deviation += currentModel.getTotalWidth();
            g.drawLine(deviation - 1, 0, deviation - 1, getHeight());
            g.drawLine(deviation, 0, deviation, getHeight());
        }
        renderingHintsCache.setHints(g2, hints);
    }

    private void drawCell(Graphics g, String text, int x, int y, int width, int height, int ascent, int padding, Color foreground, Font font, Alignment alignment) {
        if (text != null) {
            g.setFont(font);
            int textX = x;
            // The baseline is the midpoint of cell top and height plus ascent: the second row at y
            // 36 with height 36 and ascent 10 gives 36 + 23 = 59. Any other alignment leaves textX
            // at x.
            int textY = y + (height + ascent) / 2;
            switch (alignment) {
                case LEFT:
                    textX = x + padding;
                    break;
                case RIGHT:
                    textX = x + width - padding - g.getFontMetrics().stringWidth(text);
                    break;
                case CENTERED:
                    textX = x + (width - g.getFontMetrics().stringWidth(text)) / 2;
                    break;
            }
            g.setColor(foreground);
            g.drawString(text, textX, textY);
        }
    }

    /**
     * Returns a width: kind count x total column width, the same as getSize().
     */
    private int computeHeaderHeight() {
        int headerHeight = 0;
        GridModel currentModel = this.model;
        if (currentModel != null) {
            headerHeight = currentModel.getKindCount() * currentModel.getTotalWidth();
        }
        return headerHeight;
    }

    public int computeWidth() {
        int computedWidth = 0;
        GridModel currentModel = this.model;
        if (currentModel != null) {
            // Multiplies by getTotalCount, the sum of getValue, not by the sum of getMax that
            // getSize uses.
            computedWidth = currentModel.getKindCount() * currentModel.getTotalCount();
        }
        return computedWidth;
    }

    public int alignWidth(int width) {
        int aligned = 0;
        GridModel currentModel = this.model;
        if (currentModel != null) {
            // Rounds a width down to a whole multiple of the cell count: 1000 over 6 cells is 166
            // per cell, returning 996. Needs at least one cell, or the division throws
            // ArithmeticException.
            int columnSize = width / currentModel.getCellCount();
            aligned = currentModel.getCellCount() * columnSize;
        }
        return aligned;
    }

    // spreads the available width evenly over the columns of every kind
    public void setAvailableWidth(int availableWidth) {
        // Skipped when the panel already has this width.
        if (getWidth() != availableWidth) {
            GridModel currentModel = this.model;
            if (currentModel != null) {
                // Integer division drops remainders at both steps: 1000 over 2 kinds is 500, over
                // 4 columns 125 each, and 1003 gives the same. Needs at least one kind and one
                // column.
                int kindWidth = availableWidth / currentModel.getKindCount();
                ObjectListView currentColumns = currentModel.getColumns();
                int columnWidth = kindWidth / currentColumns.size();
                ObjectList updatedColumns = new ObjectList(currentColumns.size());
                for (int i = 0; i < currentColumns.size(); i++) {
                    Quantity column = (Quantity) currentColumns.get(i);
                    // Each column is swapped for column.withMax(columnWidth) in a fresh list,
                    // which setColumns copies before it is released.
                    updatedColumns.add(column.withMax(columnWidth));
                }
                // This fires onDataChanged on every listener, including this panel, which then
                // resizes to getSize().
                currentModel.setColumns(updatedColumns.getView());
                updatedColumns.release();
            }
        }
    }

    private void registerListener() {
        GridModel currentModel = model;
        if (currentModel != null) {
            currentModel.addListener(this);
        }
    }

    private void unregisterListener() {
        GridModel currentModel = model;
        if (currentModel != null) {
            currentModel.removeListener(this);
        }
    }

    @Override
    public void onDataChanged() {
        GridModel currentModel = this.model;
        if (currentModel != null) {
            // Height stays as updateSize set it; only the width follows the grid.
            setWidth2(currentModel.getSize());
            revalidate();
            repaint();
        }
    }

    public void applyStyle(LookSettings style) {
        // Swaps the style and recomputes width and height; the listener registration is left as it
        // is.
        this.style = style;
        setBackground(style.getColor(ColorKey.HEADER_BACKGROUND));
        setWidth2(computeHeaderHeight());
        updateSize();
    }

}; // end of HeaderPanel class
