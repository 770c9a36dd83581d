/*
 * Draws a small table of news-story labels onto a chart, with each corner clipped by a short
 * diagonal. StoryLabels supplies the cell texts, and computeLayout sizes the columns and rows
 * once, at construction. paint then fills the background, shades the first column, draws a light
 * grey border and writes each cell. Column 0 is the header, drawn bold and left-aligned; the other
 * columns are plain and right-aligned. Callers read getWidth and getHeight to place the table,
 * then call setPosition before paint; the layout numbers are written and read while holding the
 * lock on the layout object.
 */
package CVS.chart.overlay.stories;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.chart.details.StyleColor;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Map;

class StoriesTable
extends LifecycleObject {
    /**
     * Owned by this table and released with it; it gives the row and column counts and the text of
     * each cell.
     */
    private StoryLabels labels;
    private TableLayout layout;
    private TableStyle style;
    /**
     * Both paths are reset and rebuilt on every paint, so one instance of each is reused.
     */
    private GeneralPath cellPath;
    private GeneralPath headerPath;
    /**
     * Total size in pixels, set by computeLayout and read by paint and the getters.
     */
    private int width;
    private int height;
    /**
     * Top-left corner set by setPosition; it stays zero until then.
     */
    private int x;
    private int y;

    public StoriesTable(NewsBar newsBar, DetailsStyle dataSource) {
        // The labels and fonts must exist before computeLayout runs, since it measures each label
        // with them.
        this.labels = new StoryLabels(newsBar, dataSource);
        this.cellPath = new GeneralPath();
        this.headerPath = new GeneralPath();
        this.style = new TableStyle();
        this.style.fontSize = dataSource.getFontSize();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.style.plainFont = FontFactory.deriveFontBySize(font, this.style.fontSize);
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        this.style.boldFont = FontFactory.deriveFontBySize(font, this.style.fontSize);
        this.style.headerBackground = dataSource.getColor(StyleColor.DETAILS_HEADER_BG);
        this.style.headerForeground = dataSource.getColor(StyleColor.DETAILS_HEADER_FG);
        this.style.storiesBackground = dataSource.getColor(StyleColor.DETAILS_STORIES_BG);
        this.style.storiesForeground = dataSource.getColor(StyleColor.DETAILS_STORIES_FG);
        // Header column text sits at the left of its cell; story columns sit at the right.
        this.style.headerAlign = TextAlign.LEFT;
        this.style.storiesAlign = TextAlign.RIGHT;
        // Every value set here is replaced by computeLayout below.
        this.layout = new TableLayout();
        this.layout.rows = 0;
        this.layout.columns = 0;
        this.layout.columnGap = 0;
        this.layout.rowGap = 0;
        this.layout.margin = 0;
        this.layout.rowHeight = 0;
        this.layout.columnWidths = new int[0];
        this.computeLayout();
    }

    @Override
    public void release() {
        // Repeated calls do nothing; the labels are released before the base release runs.
        if (this.isReleased2()) {
            return;
        }
        this.labels.release();
        super.release();
    }

    /**
     * Measures every label to size the columns, then derives the full table size. Example: two
     * columns measured at 80 and 120 pixels give 2*5 + 10*1 + 80 + 120 = 220 pixels wide, and one
     * row gives 2*5 + 5*0 + rowHeight pixels tall.
     */
    private void computeLayout() {
        int rowCount = this.labels.getRowCount();
        int columnCount = this.labels.getColumnCount();
        Font plainFont = this.style.plainFont;
        Font boldFont = this.style.boldFont;
        FontMetrics plainMetrics = FallbackFont.getMetrics(plainFont);
        FontMetrics boldMetrics = FallbackFont.getMetrics(boldFont);
        int[] columnWidths = new int[columnCount];
        int column = 0;
        while (column < columnCount) {
            // Each column is at least 50 pixels wide, even if its texts are narrower.
            int width = 50;
            for (int row = 0; row < rowCount; ++row) {
                String text = this.labels.getText(row, column);
                // the header column is measured with the bold font
                FontMetrics fontMetrics = column == 0 ? boldMetrics : plainMetrics;
                width = Math.max(width, fontMetrics.stringWidth(text));
            }
            columnWidths[column] = width;
            ++column;
        }
        int margin = 5;
        int columnGap = 10;
        int rowGap = 5;
        // Gaps fall only between columns, so there is one fewer gap than there are columns; with
        // no columns this term cancels the margins and the width comes out 0.
        int totalWidth = 2 * margin + columnGap * (columnWidths.length - 1);
        for (int i = 0; i < columnWidths.length; ++i) {
            totalWidth += columnWidths[i];
        }
        // One row height fits both fonts, so bold and plain cells line up.
        int rowHeight = Math.max(boldMetrics.getHeight(), plainMetrics.getHeight());
        // All fields are written in one block under the same lock that paint takes, so paint never
        // sees new column widths alongside old counts.
        synchronized (this.layout) {
            this.layout.columnWidths = columnWidths;
            this.layout.rowHeight = rowHeight;
            this.layout.columnGap = columnGap;
            this.layout.rowGap = rowGap;
            this.layout.rows = rowCount;
            this.layout.columns = columnCount;
            this.layout.margin = margin;
            this.width = totalWidth;
            this.height = 2 * margin + rowGap * (rowCount - 1) + rowHeight * rowCount;
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D)graphics;
        // The outline is the table rectangle with each corner cut by a 2 pixel diagonal.
        this.cellPath.reset();
        this.cellPath.moveTo((float)(this.x + 2), (float)this.y);
        this.cellPath.lineTo((float)(this.x + this.width - 2), (float)this.y);
        this.cellPath.lineTo((float)(this.x + this.width), (float)(this.y + 2));
        this.cellPath.lineTo((float)(this.x + this.width), (float)(this.y + this.height - 2));
        this.cellPath.lineTo((float)(this.x + this.width - 2), (float)(this.y + this.height));
        this.cellPath.lineTo((float)(this.x + 2), (float)(this.y + this.height));
        this.cellPath.lineTo((float)this.x, (float)(this.y + this.height - 2));
        this.cellPath.lineTo((float)this.x, (float)(this.y + 2));
        this.cellPath.lineTo((float)(this.x + 2), (float)this.y);
        this.cellPath.closePath();
        graphics2D.setPaint(this.style.storiesBackground);
        graphics2D.fill(this.cellPath);
        synchronized (this.layout) {
            // Column 0's shading runs from the left edge through the margin and its own width to
            // the middle of the first gap. Example: margin 5, width 120 and gap 10 give 5 + 120 -
            // 1 + 5 = 129 pixels.
            if (this.layout.columnWidths.length > 0) {
                int x = this.x;
                int width = this.layout.margin + this.layout.columnWidths[0] - 1 + (this.layout.columnGap >> 1);
                int y = this.y;
                int height = this.height;
                this.headerPath.reset();
                // Only the left corners are cut, to match the outline; the right edge is square
                // where it meets the story columns.
                this.headerPath.moveTo((float)(x + 2), (float)y);
                this.headerPath.lineTo((float)(x + width), (float)y);
                this.headerPath.lineTo((float)(x + width), (float)(y + height));
                this.headerPath.lineTo((float)(x + 2), (float)(y + height));
                this.headerPath.lineTo((float)x, (float)(y + height - 2));
                this.headerPath.lineTo((float)x, (float)(y + 2));
                this.headerPath.lineTo((float)(x + 2), (float)y);
                this.headerPath.closePath();
                graphics2D.setPaint(this.style.headerBackground);
                graphics2D.fill(this.headerPath);
            }
        }
        // The border is drawn after both fills so the header fill does not cover it.
        graphics2D.setPaint(Color.LIGHT_GRAY);
        graphics2D.draw(this.cellPath);
        Font plainFont = this.style.plainFont;
        Font boldFont = this.style.boldFont;
        FontMetrics plainMetrics = FallbackFont.getMetrics(plainFont);
        FontMetrics boldMetrics = FallbackFont.getMetrics(boldFont);
        // The current hints are saved, replaced by the desktop hints while text is drawn, and put
        // back at the end of paint.
        RenderingHintsCache renderingHintsCache = RenderingHintsCache.getInstance();
        Map map = renderingHintsCache.getHints(graphics2D);
        renderingHintsCache.setHints(graphics2D, renderingHintsCache.getDesktopHints());
        synchronized (this.layout) {
            int rowHeight = this.layout.rowHeight;
            int cellX = this.x + this.layout.margin;
            // Cells are visited column by column: cellY restarts at the top margin for each
            // column, and cellX moves right by the column width plus the gap.
            for (int column = 0; column < this.layout.columns; ++column) {
                int columnWidth = this.layout.columnWidths[column];
                int cellY = this.y + this.layout.margin;
                for (int row = 0; row < this.layout.rows; ++row) {
                    Font font = plainFont;
                    FontMetrics fontMetrics = plainMetrics;
                    Color color = this.style.storiesForeground;
                    TextAlign textAlign = this.style.storiesAlign;
                    if (column == 0) {
                        font = boldFont;
                        fontMetrics = boldMetrics;
                        color = this.style.headerForeground;
                        textAlign = this.style.headerAlign;
                    }
                    String text = this.labels.getText(row, column);
                    // Out-of-range or released labels give null, and such cells are left blank.
                    if (text != null) {
                        this.drawCell(graphics, cellX, cellY, rowHeight, columnWidth, text, font, fontMetrics, color, textAlign);
                    }
                    cellY += rowHeight + this.layout.rowGap;
                }
                cellX += columnWidth + this.layout.columnGap;
            }
        }
        renderingHintsCache.setHints(graphics2D, map);
    }

    /**
     * Draws one cell's text, cut to fit the cell width. The text is measured, shortened by
     * truncateText, then measured again so that right- or center-aligned text is placed by its
     * shortened width; the vertical placement always uses the bottom code.
     */
    private void drawCell(Graphics graphics, int x, int y, int height, int width, String text, Font font, FontMetrics fontMetrics, Color color, TextAlign textAlign) {
        // horizontal codes: 2 = left, 4 = right, 0 = center; vertical code 3 = bottom
        int horizontalAlign = 2;
        if (textAlign == TextAlign.RIGHT) {
            horizontalAlign = 4;
        } else if (textAlign == TextAlign.CENTER) {
            horizontalAlign = 0;
        }
        int verticalAlign = 3;
        // Empty or null text draws nothing and leaves the colour and font of the graphics
        // unchanged.
        if (text != null && text.length() > 0) {
            graphics.setColor(color);
            graphics.setFont(font);
            Graphics2D graphics2D = (Graphics2D)graphics;
            RenderingHintsCache renderingHintsCache = RenderingHintsCache.getInstance();
            // Hints are saved and restored around the draw, so the graphics state after the cell
            // matches what it was before.
            Map map = renderingHintsCache.getHints(graphics2D);
            renderingHintsCache.setHints(graphics2D, renderingHintsCache.getDesktopHints());
            // The box starts one ascent below the top of the cell.
            Rectangle rectangle = new Rectangle(x, y + fontMetrics.getAscent(), width, height);
            int textX = this.alignHorizontal(rectangle, horizontalAlign, fontMetrics.stringWidth(text));
            // The right limit is the cell's right edge; truncateText reads its metrics from the
            // graphics, which is why the font is set first.
            String shown = this.truncateText(textX, graphics2D, text, rectangle.width + rectangle.x, horizontalAlign);
            textX = this.alignHorizontal(rectangle, horizontalAlign, fontMetrics.stringWidth(shown));
            // With the bottom code the baseline is rectangle.y + height - fontHeight; when the
            // font height equals rowHeight, this works out to the cell top plus one ascent.
            int textY = this.alignVertical(rectangle, verticalAlign, font, fontMetrics);
            graphics2D.drawString(shown, textX, textY);
            renderingHintsCache.setHints(graphics2D, map);
        }
    }

    /**
     * Returns the left x for text of the given width. Right and center results are clamped to the
     * box's left edge: a box at x 100 with width 80 puts 60-pixel text at 120 but 100-pixel text
     * at 100. Any other code returns 0.
     */
    private int alignHorizontal(Rectangle rectangle, int align, int textWidth) {
        int x = 0;
        if (align == 2) {
            x = rectangle.x;
        } else if (align == 4) {
            x = Math.max(rectangle.x + rectangle.width - textWidth, rectangle.x);
        } else if (align == 0) {
            x = Math.max(rectangle.x + (rectangle.width - textWidth) / 2, rectangle.x);
        }
        return x;
    }

    /**
     * Returns the baseline y. Code 1 puts it one font height below rectangle.y, code 3 one font
     * height above the box's bottom, and code 0 centres the font's height in the box; other codes
     * return 0.
     */
    private int alignVertical(Rectangle rectangle, int align, Font font, FontMetrics fontMetrics) {
        int y = 0;
        if (align == 1) {
            y = rectangle.y + fontMetrics.getHeight();
        } else if (align == 3) {
            y = rectangle.y + rectangle.height - fontMetrics.getHeight();
        } else if (align == 0) {
            y = rectangle.y + (rectangle.height - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        }
        return y;
    }

    /**
     * Returns the text unchanged if it fits between textX and maxX; otherwise it cuts the text and
     * appends "...". Characters come off the end two at a time (one when only one is left) into
     * removed, until the rest plus " ... " fits, so 11 characters become 9, then 7 and so on. The
     * removed characters then go back one at a time while there is still room.
     */
    private String truncateText(int textX, Graphics graphics, String text, int maxX, int align) {
        String removed = "";
        String shown = String.copyValueOf(text.toCharArray());
        // Uses the font already set on the graphics, so drawCell must set it before calling.
        FontMetrics fontMetrics = graphics.getFontMetrics();
        if (textX + fontMetrics.stringWidth(shown) > maxX) {
            try {
                int length = shown.length();
                int ellipsisWidth = fontMetrics.stringWidth(" ... ");
                while (textX + fontMetrics.stringWidth(shown) + ellipsisWidth > maxX && length > 0) {
                    length = shown.length();
                    if (length == 0) break;
                    int cut = length;
                    if (cut <= 1) {
                        --cut;
                    } else {
                        cut -= 2;
                    }
                    removed = shown.substring(cut).concat(removed);
                    shown = shown.substring(0, cut);
                }
                int next = 1;
                // Room is measured against the spaced " ... " but only "..." is appended, which
                // leaves a little slack before maxX.
                while (textX + fontMetrics.stringWidth(shown + removed.substring(next - 1, next)) + fontMetrics.stringWidth(" ... ") < maxX) {
                    shown = shown + removed.substring(next - 1, next);
                    ++next;
                }
                shown = shown + "...";
            }
            catch (Throwable th) {
                ErrorReporter.report(th, this.getClass());
            }
        }
        return shown;
    }
}
