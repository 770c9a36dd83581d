/*
 * Draws a LabelTable as a movable box on the chart and keeps it in step with the table. It listens
 * on the table's dispatcher. Size changes recompute the layout and resize the box, style changes
 * refresh fonts, colors and opacity, and anchor changes snap the box to a corner; each then
 * notifies the host. paint reads the TableLayout under its lock to draw a rounded background, a
 * shaded first-column strip and each cell's text.
 */
package CVS.H.chart.overlay;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.Placement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Map;

import qst.trading.params.Value;

public class TableOverlay extends DraggableBox implements TableListener {
    private LabelTable table;
    private TableLayout layout;
    private TableStyle style;
    private ValueLabel rendered2;
    private GeneralPath borderBox;
    private GeneralPath headerBox;

    /**
     * Style starts from the table's font size and colors with no transparency; recomputeLayout
     * sizes the box before the overlay registers as a listener.
     */
    public TableOverlay(LabelTable table) {
        this.table = table;
        this.rendered2 = new ValueLabel(table);
        this.borderBox = new GeneralPath();
        this.headerBox = new GeneralPath();
        this.style = new TableStyle(this);
        this.style.fontSize = table.getFontSize();
        Font basePlain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.style.plainFont = FontFactory.deriveFontBySize(basePlain, this.style.fontSize);
        Font baseBold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        this.style.boldFont = FontFactory.deriveFontBySize(baseBold, this.style.fontSize);
        this.style.headerColor = table.getHeaderColor();
        this.style.backgroundColor = table.getBackgroundColor();
        this.style.opacity = 0;
        this.style.composite = null;
        this.layout = new TableLayout(this);
        this.layout.rowCount = 0;
        this.layout.columnCount = 0;
        this.layout.columnGap = 0;
        this.layout.rowGap = 0;
        this.layout.margin = 0;
        this.layout.rowHeight = 0;
        this.layout.columnWidths = new int[0];
        this.recomputeLayout();
        table.getNotifier().addListener(this);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Detaching and then nulling table makes paint, recomputeLayout and most listener methods
        // stop at their null check.
        if (this.table != null) {
            this.table.getNotifier().removeListener(this);
            this.table = null;
        }

        this.rendered2.release();
        this.borderBox.reset();
        this.headerBox.reset();
        super.release();
    }

    @Override
    public Placement getPlacement() {
        return Placement.ON_THE_TOP;
    }

    /**
     * Measures every cell, then stores the new geometry and resizes the box in one locked block;
     * does nothing once released.
     */
    private void recomputeLayout() {
        LabelTable table = this.table;
        if (table == null) {
            return;
        }

        int numRows = table.getRowCount();
        int numColumns = table.getColumnCount();
        FontMetrics plainMetrics = FallbackFont.getMetrics(this.style.plainFont);
        FontMetrics boldMetrics = FallbackFont.getMetrics(this.style.boldFont);
        int[] columnWidths = new int[numColumns];

        for (int columIx = 0; columIx < numColumns; ++columIx) {
            // Each column is at least 50 wide and widens to its longest text, measured with bold
            // metrics for bold cells and plain ones otherwise; empty cells are skipped.
            int width = 50;

            for (int row = 0; row < numRows; ++row) {
                Value value = table.getCellValue(row, columIx);
                if (value != null) {
                    String text = value.toString();
                    FontMetrics metrics = null;
                    if (table.getCellStyle(row, columIx) == CVS.H.chart.overlay.FontStyle.BOLD) {
                        metrics = boldMetrics;
                    } else {
                        metrics = plainMetrics;
                    }

                    width = Math.max(width, metrics.stringWidth(text));
                }
            }

            columnWidths[columIx] = width;
        }

        int margin = 5;
        int columnGap = 10;
        int rowGap = 5;
        // Width is both margins, plus one gap between each pair of columns, plus the column widths
        // summed below; e.g. widths 50 and 80 give 10 + 10 + 130 = 150, and with no columns the
        // negative gap term makes the total 0.
        int totalWidth = 2 * margin + columnGap * (columnWidths.length - 1);

        int rowHeight;
        // The loop uses rowHeight as the column index before it gets its real value below.
        for (rowHeight = 0; rowHeight < columnWidths.length; ++rowHeight) {
            totalWidth += columnWidths[rowHeight];
        }

        // Row height fits the taller of the two fonts, so plain and bold rows line up.
        rowHeight = Math.max(boldMetrics.getHeight(), plainMetrics.getHeight());
        synchronized (this.layout) {
            this.layout.columnWidths = columnWidths;
            this.layout.rowHeight = rowHeight;
            this.layout.columnGap = columnGap;
            this.layout.rowGap = rowGap;
            this.layout.rowCount = numRows;
            this.layout.columnCount = numColumns;
            this.layout.margin = margin;
            // E.g. 3 rows of height 15 give 10 + 10 + 45 = 65; with no rows it comes to 5, the
            // margins less one gap.
            int totalHeight = 2 * margin + rowGap * (numRows - 1) + rowHeight * numRows;
            this.resize(totalWidth, totalHeight);
        }
    }

    @Override
    public void paint(Graphics g) {
        if (this.getContext() == null) {
            return;
        }

        LabelTable table = this.table;
        if (table == null) {
            return;
        }

        Rectangle contractBounds = this.getBounds();
        Rectangle bounds4 = this.getBounds4();
        // The box position is relative to the host bounds, so both origins are added to get the
        // drawing origin.
        int bx = contractBounds.x + bounds4.x;
        int by = contractBounds.y + bounds4.y;
        Graphics2D g2 = (Graphics2D)g;
        Composite original = null;
        // Transparency applies only when not dragging, so a box being dragged is drawn opaque; the
        // saved composite is restored before the text, which keeps the text opaque.
        if (this.style.composite != null && !this.isDragging()) {
            original = g2.getComposite();
            g2.setComposite(this.style.composite);
        }

        // The outline is the box rectangle with each corner cut by a 2-unit diagonal, filled with
        // the background color.
        this.borderBox.reset();
        this.borderBox.moveTo((float)(bx + 2), (float)by);
        this.borderBox.lineTo((float)(bx + bounds4.width - 2), (float)by);
        this.borderBox.lineTo((float)(bx + bounds4.width), (float)(by + 2));
        this.borderBox.lineTo((float)(bx + bounds4.width), (float)(by + bounds4.height - 2));
        this.borderBox.lineTo((float)(bx + bounds4.width - 2), (float)(by + bounds4.height));
        this.borderBox.lineTo((float)(bx + 2), (float)(by + bounds4.height));
        this.borderBox.lineTo((float)bx, (float)(by + bounds4.height - 2));
        this.borderBox.lineTo((float)bx, (float)(by + 2));
        this.borderBox.lineTo((float)(bx + 2), (float)by);
        this.borderBox.closePath();
        g2.setPaint(this.style.backgroundColor);
        g2.fill(this.borderBox);

        int x;
        int y;
        label84: {
            synchronized (this.layout) {
                // With no columns the header strip is skipped through the labeled break.
                if (this.layout.columnWidths.length <= 0) {
                    break label84;
                }

                x = contractBounds.x + bounds4.x;
                // The strip covers the margin, the first column and half the gap, less one; e.g.
                // margin 5, width 50 and gap 10 give 5 + 50 - 1 + 5 = 59.
                int width = this.layout.margin + this.layout.columnWidths[0] - 1 + (this.layout.columnGap >> 1);
                y = contractBounds.y + bounds4.y;
                int height = bounds4.height;
                this.headerBox.reset();
                // The left corners are cut like the outline and the right edge is square, so the
                // strip fits inside the rounded box.
                this.headerBox.moveTo((float)(x + 2), (float)y);
                this.headerBox.lineTo((float)(x + width), (float)y);
                this.headerBox.lineTo((float)(x + width), (float)(y + height));
                this.headerBox.lineTo((float)(x + 2), (float)(y + height));
                this.headerBox.lineTo((float)x, (float)(y + height - 2));
                this.headerBox.lineTo((float)x, (float)(y + 2));
                this.headerBox.lineTo((float)(x + 2), (float)y);
                this.headerBox.closePath();
                g2.setPaint(this.style.headerColor);
                g2.fill(this.headerBox);
            }
        }

        // The border is stroked after the header fill so it stays visible over the strip.
        g2.setPaint(Color.LIGHT_GRAY);
        g2.draw(this.borderBox);
        if (original != null) {
            g2.setComposite(original);
        }

        Font plainFont = this.style.plainFont;
        Font boldFont = this.style.boldFont;
        FontMetrics plainMetrics = FallbackFont.getMetrics(plainFont);
        FontMetrics boldMetrics = FallbackFont.getMetrics(boldFont);
        RenderingHintsCache rendering = RenderingHintsCache.getInstance();
        Map oldHints = rendering.getHints(g2);
        // Text uses desktop rendering hints; the previous hints are put back at the end.
        rendering.setHints(g2, rendering.getDesktopHints());
        synchronized (this.layout) {
            int rowHeight = this.layout.rowHeight;
            x = contractBounds.x + bounds4.x + this.layout.margin;

            // Cells are drawn column by column: y restarts at the top margin for each column, and
            // x advances by the column width plus the gap.
            for (int columnIx = 0; columnIx < this.layout.columnCount; ++columnIx) {
                int columnWidth = this.layout.columnWidths[columnIx];
                y = contractBounds.y + bounds4.y + this.layout.margin;

                for (int rowIx = 0; rowIx < this.layout.rowCount; ++rowIx) {
                    Font font = plainFont;
                    FontMetrics metrics = plainMetrics;
                    // Bold cells, such as the HeaderCell2 cells LabelTable creates in column 0,
                    // use the bold font and metrics.
                    if (table.getCellStyle(rowIx, columnIx) == CVS.H.chart.overlay.FontStyle.BOLD) {
                        font = boldFont;
                        metrics = boldMetrics;
                    }

                    this.rendered2.draw(g, x, y, rowHeight, columnWidth, table.getCellValue(rowIx, columnIx), font, metrics, table.getCellColor(rowIx, columnIx), table.getCellAlign(rowIx, columnIx));
                    y += rowHeight + this.layout.rowGap;
                }

                x += columnWidth + this.layout.columnGap;
            }
        }

        rendering.setHints(g2, oldHints);
    }

    @Override
    public HitTester getHitTester() {
        // The overlay answers hit tests itself through the drag handling it inherits.
        return this;
    }

    @Override
    public void onSizeChanged() {
        // The layout is recomputed first, so the host is told only once the new size is in place.
        this.recomputeLayout();
        this.notifyHost();
    }

    @Override
    public void onAnchorChanged() {
        LabelTable table = this.table;
        if (table == null) {
            return;
        }

        Corner anchor = table.getAnchor();
        this.alignTo(anchor);
        this.notifyHost();
    }

    /**
     * Places the box flush with the given corner; TOP_LEFT, null or any other value leaves it at
     * 0, 0. The result is clamped, so a box larger than the host stays at 0. E.g. a 400x300 host,
     * a 150x65 box and BOTTOM_RIGHT give 250, 235.
     */
    private void alignTo(Corner corner) {
        Rectangle contractBounds = this.getBounds();
        Rectangle bounds4 = this.getBounds4();
        int x = 0;
        int y = 0;
        if (corner != Corner.TOP_LEFT) {
            if (corner == Corner.TOP_RIGHT) {
                x = contractBounds.width - bounds4.width;
            } else if (corner == Corner.BOTTOM_LEFT) {
                y = contractBounds.height - bounds4.height;
            } else if (corner == Corner.BOTTOM_RIGHT) {
                x = contractBounds.width - bounds4.width;
                y = contractBounds.height - bounds4.height;
            }
        }

        this.setClampedLocation(x, y);
    }

    // Keeps the box stuck to the corner it currently touches when the host bounds change.
    @Override
    protected void updateBounds() {
        LabelTable table = this.table;
        if (table == null) {
            return;
        }

        Rectangle contractBounds = this.getBounds();
        Rectangle bounds4 = this.getBounds4();
        Corner corner = table.getAnchor();
        // Corner detection needs the box strictly smaller than the host in both directions;
        // otherwise, or when the box touches no corner, the table's anchor is used.
        if (contractBounds.width > bounds4.width && contractBounds.height > bounds4.height) {
            if (bounds4.x == 0 && bounds4.y == 0) {
                corner = Corner.TOP_LEFT;
            } else if (bounds4.x == 0 && bounds4.y + bounds4.height == contractBounds.height) {
                corner = Corner.BOTTOM_LEFT;
            } else if (bounds4.x + bounds4.width == contractBounds.width && bounds4.y == 0) {
                corner = Corner.TOP_RIGHT;
            } else if (bounds4.x + bounds4.width == contractBounds.width && bounds4.y + bounds4.height == contractBounds.height) {
                corner = Corner.BOTTOM_RIGHT;
            }
        }

        // The corner is read before the host bounds are refreshed, because the old position would
        // no longer match the new bounds.
        super.updateBounds();
        // A null anchor leaves the position as the base layout set it.
        if (corner != null) {
            this.alignTo(corner);
        }
    }

    @Override
    public void onRepaint() {
        this.notifyHost();
    }

    @Override
    public void onStyleChanged() {
        LabelTable table = this.table;
        if (table == null) {
            return;
        }

        boolean changed = false;
        // A font size change rebuilds both fonts, and the bold font is derived from the new plain
        // one.
        if (this.style.fontSize != table.getFontSize()) {
            this.style.fontSize = table.getFontSize();
            Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            this.style.plainFont = FontFactory.deriveFontBySize(plain, this.style.fontSize);
            this.style.boldFont = FontFactory.deriveFontByStyle(this.style.plainFont, FontStyle.STYLE_BOLD);
            changed = true;
        }

        if (!this.style.headerColor.equals(table.getHeaderColor())) {
            this.style.headerColor = table.getHeaderColor();
            changed = true;
        }

        if (!this.style.backgroundColor.equals(table.getBackgroundColor())) {
            this.style.backgroundColor = table.getBackgroundColor();
            changed = true;
        }

        if (this.style.opacity != table.getOpacity()) {
            this.style.opacity = table.getOpacity();
            // Opacity 0 gives no composite and opaque painting; any other value is a percentage,
            // e.g. 40 gives alpha 0.4.
            this.style.composite = this.style.opacity == 0 ? null : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)this.style.opacity / 100.0F);
            changed = true;
        }

        // The host is notified only if some property differed, so a style event with no real
        // change triggers nothing.
        if (changed) {
            this.notifyHost();
        }
    }
}
