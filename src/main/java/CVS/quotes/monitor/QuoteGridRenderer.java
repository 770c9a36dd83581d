/*
 * Prints a quote table across a grid of pages. The constructor snapshots the table into a CellGrid
 * and sets up fonts, colors and cell renderers. countPages splits the rows into bands and the
 * columns into width-limited groups, and paintPage draws one band of one group. countPages must
 * run before paintPage, because it sets pageColumns, pageCount and pages. Cells are dispatched by
 * QuoteField: mini charts and pressure bars go to their renderers, tick cells become +/-/=
 * strings, and all other cells are drawn as text.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.renderers.SparklineRenderer;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * This class renders a grid of quotes on several pages.
 * It uses QuoteTable contents and settings.
 *
 */
class QuoteGridRenderer
        extends LifecycleObject
        implements PageRenderer {
    //----Data fields
    private QuoteTable table;
    private CellGrid cells;
    private String title;
    /**
     * Number of data rows that fit on one page, computed in countPages.
     */
    private int pageColumns;
    /**
     * Number of row bands. The total page count is this value times the number of column groups.
     */
    private int pageCount;
    /**
     * List of column groups, each an ObjectList of ColumnSpec that starts with the contract
     * column. It is null until countPages runs and again after release.
     */
    private ObjectList pages;
    private Font boldFont, font;
    private Color headerBackground, textColor, gridColor;
    private Color cellBackground, borderColor, lineColor;
    private SparklineRenderer miniChart;
    private RangeBarRenderer pressureRenderer;
    private int rowHeight, headerHeight, cellHeight;


    /**
     * Construct from quote table and title.
     */
    public QuoteGridRenderer(QuoteTable source, String title) {
        table = source;
        this.title = title;
        CVS.quotes.monitor.TableProperties settings = source.getSettings();
        // Both the column count and the column types come from the visible print columns, so the
        // snapshot holds only what will be printed.
        cells = new CellGrid(this, source.getRowCount(), settings.getVisiblePrintColumns().size());
        cells.setColumns(settings.getVisiblePrintColumns());
        cells.load((QuoteTableModel) source.getModel());
        font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, settings.getPrintFontSize(), FontStyle.STYLE_PLAIN);
        boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        // Measures the print font with the table's Graphics. For example, a font height of 14
        // gives rows of 16, column headers of 18 and a title strip of 22.
        rowHeight = source.getGraphics().getFontMetrics(font).getHeight() + 2;
        cellHeight = rowHeight + 2;
        headerHeight = rowHeight + 6;
        headerBackground = new Color(230, 230, 230);
        textColor = Color.BLACK;
        gridColor = Color.DARK_GRAY;
        cellBackground = new Color(210, 210, 210);
        borderColor = Color.BLACK;
        lineColor = Color.BLACK;
        pages = null;
        miniChart = new SparklineRenderer();
        // The sparkline is two pixels shorter than a row and is drawn at y+1, so it fits between
        // the grid lines.
        miniChart.setHeight(rowHeight - 2);
        miniChart.setBackground(headerBackground);
        miniChart.setForeground(textColor);
        pressureRenderer = new RangeBarRenderer();
        // The width of 60 matches what measureColumnWidth reserves for PRESSURE columns.
        pressureRenderer.setWidth(60);
        pressureRenderer.setHeight(rowHeight);
        pressureRenderer.setBackground(headerBackground);
        pressureRenderer.setBorderColor(textColor);
        pressureRenderer.setMarkerColor(textColor);
        pressureRenderer.setUpColor(Color.GREEN);
        pressureRenderer.setDownColor(Color.RED);
    }

    @Override
    public void release() {
        // The early return makes super.release run only once. After release, pages is null again,
        // so paintPage needs another countPages call first.
        if (isReleased2()) {
            return;
        }
        pages = null;
        super.release();
    }

    /* Counts how many rows fit on a page and splits the columns into groups
     * that fit the page width. The result is the number of row pages
     * multiplied by the number of column groups.
     */
    @Override
    public int countPages(Graphics g, int pageWidth, int pageHeight) {
        // Height left for data rows after the title strip and the column header row.
        int ph = pageHeight - headerHeight - cellHeight;
        int p = cells.getRowCount();
        // For example, pageHeight 700 minus 22 and 18 leaves 660, and with rowHeight 16 that fits
        // 41 rows per band.
        pageColumns = ph / rowHeight;
        // Ceiling division: 100 rows at 41 per band give 99/41+1 = 3 bands. Zero rows still give
        // one band, because -1/41 truncates to 0.
        pageCount = (p - 1) / pageColumns + 1;
        pages = buildPages(pageWidth);
        return pageCount * pages.size();
    }

    /* Splits the columns into groups that fit the page width.
     * Each group starts with the contract column. */
    private ObjectList buildPages(int pageWidth) {
        ObjectList result = new ObjectList();
        ObjectList col = new ObjectList();
        result.add(col);
        int tw = 0;
        ColumnSpec contractColumnSpec = null;
        // A CONTRACT column must be among the visible print columns, because its spec is
        // dereferenced below. If several columns are CONTRACT, the last one wins.
        for (int j = 0; j < cells.getColumnCount(); j++) {
            if (cells.columns[j].getValue() == QuoteField.CONTRACT) {
                int wj = measureColumnWidth(cells.columns[j].getText(), j);
                contractColumnSpec = new ColumnSpec(this, cells.columns[j].getValue(), wj, j);
            }
        }
        col.add(contractColumnSpec);
        tw += contractColumnSpec.getWidth();
        for (int j = 0; j < cells.getColumnCount(); j++) {
            if (cells.columns[j].getValue() != QuoteField.CONTRACT) {
                int wj = measureColumnWidth(cells.columns[j].getText(), j);
                ColumnSpec cs = new ColumnSpec(this, cells.columns[j].getValue(), wj, j);
                // A column that would reach or pass the page width starts a new group that repeats
                // the contract column. For example, with a page width of 500, a contract column of
                // 80 and columns of 200, the first two columns fit (280, then 480), and the third
                // would reach 680, so it opens a group at 80.
                if (tw + wj >= pageWidth) {
                    // new page !
                    tw = 0;
                    col = new ObjectList();
                    result.add(col);
                    col.add(contractColumnSpec);
                    tw += contractColumnSpec.getWidth();

                }
                col.add(cs);
                tw += wj;
            }
        }
        return result;
    }

    /* Paints one page: the title, a pager indicator when there are several pages
     * in both directions, the column group of this page and the title rows.
     */
    @Override
    public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIndex) {
        int lm = 0, tm = 0;
        // Page indices run band-first. With 3 bands and 2 groups, index 4 gives subPage 1 and row
        // 1, so the page starts at data row pageColumns.
        int subPage = pageIndex / pageCount;
        int row = pageIndex % pageCount;
        int firstRow = row * pageColumns;
        ObjectList colLots = (ObjectList) pages.get(subPage);
        int lotsWidth = columnsWidth(colLots);
        // Centers the column group horizontally on the page.
        int leftShift = (pageWidth - lotsWidth) >> 1;
        String pageTitle = title;
        // The title is centered over the group, and its right end becomes the pager's left edge.
        int titleEnd = drawCenteredText(g, lm + leftShift, tm, lotsWidth, headerHeight, lineColor, boldFont, pageTitle);
        int y = tm + headerHeight;
        // The pager is drawn only when the print spans several bands and several groups. It is a
        // grid of 4-pixel cells, pageCount tall and group-count wide, with the current page's cell
        // filled.
        if (pageCount > 1 && pages.size() > 1) {
            // do pager indicator
            int my = pageCount;
            int mx = pages.size();
            int pagerX = titleEnd + (10);
            // The shift binds after the subtraction, so this is (tm + headerHeight - my*4)/2. For
            // example, (0 + 22 - 12) >> 1 = 5, which centers a 3-band pager in the title strip.
            int pagerY = tm + headerHeight - (my << 2) >> 1;
            if (pagerY < tm) pagerY = tm;
            g.setColor(Color.GRAY);
            for (int i = 0; i <= my; i++) {
                g.drawLine(pagerX, pagerY + (i << 2), pagerX + (mx << 2), pagerY + (i << 2));
            }
            for (int i = 0; i <= mx; i++) {
                g.drawLine(pagerX + (i << 2), pagerY, pagerX + (i << 2), pagerY + (my << 2));
            }
            g.fillRect(pagerX + (subPage << 2), pagerY + (row << 2), 4, 4);
            // Pushes the columns down only if the pager is taller than the title strip. For
            // example, 3 bands need 12 pixels, which is under 22, so y stays at 22.
            y = Math.max(y, tm + (my << 2));
        }
        ColumnSpec lcs = (ColumnSpec) colLots.get(0);
        // The first spec is the contract column, and it is the one drawn with a left border line.
        drawColumn(g, lm + leftShift, y, lcs, firstRow, pageColumns, true, false, false);
        int x = lm + leftShift + lcs.getWidth();
        // The loop stops before the last spec, which is drawn separately with force set.
        for (int i = 1; i < colLots.size() - 1; i++) {
            ColumnSpec cs = (ColumnSpec) colLots.get(i);
            drawColumn(g, x, y, cs, firstRow, pageColumns, false, false, false);
            x += cs.getWidth();
        }
        if (colLots.size() > 1) {
            ColumnSpec rcs = (ColumnSpec) colLots.get(colLots.size() - 1);
            // force makes the last column paint its cell and right grid line on title rows too, so
            // the right edge line runs down every row.
            drawColumn(g, x, y, rcs, firstRow, pageColumns, false, true, false);
            x += rcs.getWidth();
        }
        // Title rows are drawn after the columns, centered between the left margin and x, the
        // right end of the last column. k counts rows within the band to find each row's y offset
        // below the column header.
        for (int i = firstRow, k = 0; i < firstRow + pageColumns && i < cells.values.length; i++, k++) {
            if (cells.headerRows[i]) {
                int y0 = y + cellHeight + k * rowHeight;
                g.setFont(font);
                String title = (String) cells.values[i][0];
                drawCenteredText(g, lm, y0, x, rowHeight, textColor, font, title);
            }
        }
    }

    /**
     * The baseline at y + (h + font height)/2 puts the text about mid-box. For example, h 22 with
     * a font height of 14 gives a baseline 18 below y. The method returns the x where the string
     * ends.
     */
    private int drawCenteredText(Graphics g, int x, int y, int w, int h, Color clr, Font fnt, String s) {
        FontMetrics m = g.getFontMetrics(fnt);
        int sw = m.stringWidth(s);
        int sh = m.getHeight();
        g.setColor(clr);
        g.setFont(fnt);
        x += ((w - sw) >> 1);
        g.drawString(s, x, y + ((h + sh) >> 1));
        return x + sw;
    }

    /* Draws the column header and the cells of the page's rows for one column.
     */
    private void drawColumn(Graphics g, int x, int y, ColumnSpec cs, int firstRow, int limit, boolean left, boolean force, boolean alt) {
        g.setColor(cellBackground);
        g.fill3DRect(x, y, cs.getWidth(), cellHeight, true);
        drawCenteredText(g, x, y, cs.getWidth(), cellHeight, borderColor, font, cs.getName());
        g.setFont(font);
        g.setColor(textColor);
        int afterGridX = 2;
        // The shift applies to the sum, so rowHeight 16 and font height 14 give 30 >> 1 = 15,
        // minus 2, which is a baseline 13 below the row top.
        int textY = (rowHeight + g.getFontMetrics().getHeight() >> 1) - 2;
        y += cellHeight;
        // Rows drawn are min(rowCount - firstRow - 1, limit), so the last snapshot row is never
        // drawn here; measureColumnWidth skips it too. For example, 100 rows from firstRow 82 with
        // limit 41 draw 17 rows.
        for (int i = 0, to = Math.min(cells.getRowCount() - firstRow - 1, limit); i < to; i++) {
            if (alt) {
                g.setColor(headerBackground);
                g.fillRect(x, y, cs.width, rowHeight);
            }
            if (force || !cells.headerRows[firstRow + i]) {
                if (cs.type == QuoteField.MINI_CHART) {
                    // The getFixedRowHeight setting is passed as the sparkline's point count.
                    int noc = this.table.getSettings().getFixedRowHeight();
                    CVS.collections.DoubleRingBuffer chartData =
                            (CVS.collections.DoubleRingBuffer) cells.values[firstRow + i][cs.getIndex()];
                    miniChart.loadSeries(chartData, noc);
                    miniChart.setX(x + afterGridX);
                    miniChart.setY(y + 1);
                    miniChart.drawValues(g);
                } else if (cs.type == QuoteField.PRESSURE) {
                    // A null cell makes setRange set every value to NaN, so paintRange draws
                    // nothing.
                    RangeIndicator pb =
                            (RangeIndicator) cells.values[firstRow + i][cs.getIndex()];
                    pressureRenderer.setRange(pb);
                    pressureRenderer.setX(x + afterGridX);
                    pressureRenderer.setY(y + 1);
                    pressureRenderer.paintRange(g);
                } else if (cs.type == QuoteField.TICK) {
                    CVS.collections.DoubleRingBuffer chartData =
                            (CVS.collections.DoubleRingBuffer) cells.values[firstRow + i][cs.getIndex()];
                    g.setColor(textColor);
                    TableProperties settings = this.table.getSettings();
                    int noc = settings.getTickLength();
                    String tickString = formatTicks(chartData, settings.getTickDirection(), noc);
                    // Blank tick strings are skipped, including the empty string formatTicks
                    // returns for a null buffer.
                    if (tickString.trim().length() > 0) {
                        g.drawString(tickString, x + afterGridX, y + textY);
                    }
                } else {
                    String cellString = (String) cells.values[firstRow + i][cs.getIndex()];
                    g.setColor(textColor);
                    if (cellString != null && cellString.trim().length() > 0) {
                        g.drawString(cellString, x + afterGridX, y + textY);
                    }
                }
                g.setColor(gridColor);
                g.drawLine(x + cs.getWidth(), y, x + cs.getWidth(), y + rowHeight);
            }
            // The bottom grid line is drawn on every row, title rows included.
            g.setColor(gridColor);
            g.drawLine(x, y + rowHeight, x + cs.getWidth(), y + rowHeight);
            if (left) {
                g.drawLine(x, y, x, y + rowHeight);
            }
            y += rowHeight;
        }
    }

    /**
     * Compares the last noc+1 samples pairwise, oldest first, writing + for a rise, - for a fall
     * and = for no change. For example, samples 1,2,2,1 with noc 3 give "+=-", or "-=+" after the
     * LEFT_TO_RIGHT reverse. Fewer than two samples give an empty string.
     */
    private String formatTicks(CVS.collections.DoubleRingBuffer chartData, SweepDirection arrangement, int noc) {
        StringBuffer ticks = new StringBuffer();
        if (chartData == null) return ticks.toString();
        // Holds the buffer's monitor so that the size and all the reads happen under one lock.
        synchronized (chartData) {
            for (int i = 1, limit = Math.min(noc + 1, chartData.size()), offset = chartData.size() - limit; i < limit; i++) {
                double d1 = chartData.get(offset + i - 1);
                double d2 = chartData.get(offset + i);
                char c = (d1 < d2) ? '+' : (d1 > d2) ? '-' : '=';
                ticks.append(c);
            }
            if (arrangement == SweepDirection.LEFT_TO_RIGHT) {
                ticks.reverse();
            }
        }
        return ticks.toString();
    }

    /**
     * Sum of the widths in one group; paintPage uses it to center the group.
     */
    private static int columnsWidth(ObjectList lots) {
        int sum = 0;
        for (ColumnSpec lot1 : (Iterable<ColumnSpec>) lots) {
            // calculate total width
            sum += lot1.getWidth();
        }
        return sum;
    }

    /**
     * The width is the widest of the title and every non-null cell except the last snapshot row,
     * plus 5 pixels of padding. Sparklines take 2 pixels per sample, pressure bars 60 and tick
     * strings a fixed 80. For example, a 40-pixel title over cells of 55 and 30 gives 60.
     */
    private int measureColumnWidth(String title, int index) {
        //Do some measurements
        Graphics tg = table.getGraphics();
        FontMetrics m = tg.getFontMetrics(font);
        // Only the font metrics are needed, so the Graphics obtained from the table is disposed at
        // once.
        tg.dispose();
        int w = m.stringWidth(title);
        for (int i = 0; i < cells.getRowCount() - 1; i++) {
            if (cells.values[i][index] != null) {
                int wi;
                if (cells.columns[index].getValue() == QuoteField.MINI_CHART) {
                    wi = ((CVS.collections.DoubleRingBuffer) cells.values[i][index]).size() * 2;
                } else if (cells.columns[index].getValue() == QuoteField.PRESSURE) {
                    wi = 60;
                } else if (cells.columns[index].getValue() == QuoteField.TICK) {
                    wi = 80;
                } else {
                    wi = m.stringWidth((String) cells.values[i][index]);
                }
                if (w < wi) {
                    w = wi;
                }
            }
        }
        return w + 5;
    }
}
