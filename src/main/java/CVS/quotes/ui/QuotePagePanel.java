/*
 * Draws a fixed preview of a quote page so the user can see the chosen colors, font and row
 * padding before applying them. All geometry is laid out on a character grid 60 columns wide and
 * 10 lines tall. On each repaint, paintComponent reads the colors and font from the owner's
 * settings and passes grid rectangles to drawTimestampBlock, drawCell and drawRowCells. Those
 * methods turn grid units into pixels using the width of "X" and the font height plus row padding.
 * Every string is drawn through drawText, which applies the desktop rendering hints around it. The
 * sample symbols and prices are fixed strings; only the timestamp changes between paints.
 */
package CVS.quotes.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * A custom component that draws a sample view of the quote pages based on supplied settings.
 *
 */
class QuotePagePanel extends ComponentPanel {
    /**
     * Settings panel that supplies the table model, row padding and color properties read on every
     * size query and repaint; the constructor rejects null so these reads can dereference it
     * freely.
     */
    final QuotesPreferencesPanel owner;

    QuotePagePanel(QuotesPreferencesPanel p) {
        super();
        Objects.requireNonNull(p);
        owner = p;
    }

    /**
     * Sizes the panel to exactly the 60 by 10 character grid that paintComponent fills. For
     * example, if "X" is 8 pixels wide, the font height is 15 and the padding is 3, the result is
     * 480 by 180 pixels.
     */
    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(FontUtils.getEffectiveFont(this.owner.settings.getTableModel()));
        int charWidth = fm.stringWidth("X");
        int lineHeight = fm.getHeight() + this.owner.settings.getRowPadding();

        return new Dimension(60 * charWidth, 10 * lineHeight);
    }

    /**
     * Scratch rectangle reused for every cell in paintComponent, holding grid units rather than
     * pixels; it is reset with setBounds before each draw call, so no earlier values carry over.
     */
    private Rectangle cellBounds = new Rectangle();

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setBackground(getParent().getBackground());
        g2.clearRect(0, 0, getWidth(), getHeight());
        // Property names must match the keys in the settings container; each value is cast
        // straight to Color.
        PropertyContainer themeModel = this.owner.settings.getSettings();
        Color headerBackground = (Color) themeModel.getProperty("Header Background").getValue();
        Color headerForeground = (Color) themeModel.getProperty("Header Foreground").getValue();
        Color titledBackground = (Color) themeModel.getProperty("Titled Row Background").getValue();
        Color titledForeground = (Color) themeModel.getProperty("Titled Row Foreground").getValue();
        Color rowBackground = (Color) themeModel.getProperty("Row Background").getValue();
        Color rowForeground = (Color) themeModel.getProperty("Row Foreground").getValue();
        Color positiveChange = (Color) themeModel.getProperty("Net Change Positive Color").getValue();
        Color negativeChange = (Color) themeModel.getProperty("Net Change Negative Color").getValue();
        Font effectiveFont = FontUtils.getEffectiveFont(this.owner.settings.getTableModel());
        // The grid line color is derived from the row background, so it follows the theme rather
        // than being configured separately.
        Color gridColor = ThemeColors.computeGridColor(rowBackground);
        cellBounds.setBounds(0, 0, 60, 4);
        drawTimestampBlock(g, cellBounds,
                headerBackground, headerForeground,
                gridColor, effectiveFont);
        cellBounds.setBounds(0, 4, 30, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "FINANCIALS"),
                2, effectiveFont);
        cellBounds.setBounds(30, 4, 30, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "ENERGIES"),
                2, effectiveFont);
        cellBounds.setBounds(0, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "SYMBOL"),
                2, effectiveFont);
        cellBounds.setBounds(10, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "LAST"),
                2, effectiveFont);
        cellBounds.setBounds(20, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "CHG"),
                2, effectiveFont);
        cellBounds.setBounds(30, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "SYMBOL"),
                2, effectiveFont);
        cellBounds.setBounds(40, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "LAST"),
                2, effectiveFont);
        cellBounds.setBounds(50, 5, 10, 1);
        drawCell(g, cellBounds,
                titledBackground, titledForeground,
                gridColor, Messages.getMessage("QuotePages", "CHG"),
                2, effectiveFont);
        cellBounds.setBounds(0, 6, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "USZ03", "111^0", "-1^2",
                effectiveFont);
        cellBounds.setBounds(0, 7, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "USH04", "109^19", "-1^2",
                effectiveFont);
        cellBounds.setBounds(0, 8, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "TYZ03", "113^23.0", "-0^29.0",
                effectiveFont);
        cellBounds.setBounds(0, 9, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "FVZ03", "112^29.0", "-0^18.0",
                effectiveFont);
        cellBounds.setBounds(30, 6, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "CLX03", "29.55", "0.16",
                effectiveFont);
        cellBounds.setBounds(30, 7, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "CLZ03", "29.35", "0.18",
                effectiveFont);
        cellBounds.setBounds(30, 8, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "CLF04", "28.84", "0.11",
                effectiveFont);
        cellBounds.setBounds(30, 9, 30, 1);
        drawRowCells(g, cellBounds,
                rowBackground, rowForeground,
                gridColor, positiveChange, negativeChange,
                "CLG04", "28.26", "-0.06",
                effectiveFont);
    }

    /**
     * Splits a row into three equal cells for symbol, last and change, left-aligning the symbol
     * and right-aligning both numbers. With a row 30 columns wide, each cell is 10 columns,
     * starting at row.x, row.x + 10 and row.x + 20.
     */
    private void drawRowCells(Graphics g, Rectangle row,
            Color bg, Color fg,
            Color grid, Color posChange, Color negChange,
            String symbol, String lastStr, String chgStr,
            Font f) {
        // A separate rectangle is needed because the caller passes its shared cellBounds as row,
        // and row.x and row.y are still read after each cell is positioned; reusing it would shift
        // later cells.
        Rectangle _cell = new Rectangle();
        int width = row.width / 3;

        _cell.setBounds(row.x, row.y, width, row.height);
        drawCell(g, _cell, bg, fg, grid, symbol,
                0, f);

        _cell.setBounds(row.x + width, row.y, width, row.height);
        drawCell(g, _cell, bg, fg, grid, lastStr,
                1, f);

        Color cFgColor;

        // The sign is decided from the text alone: "-1^2" and "-0.06" take the negative color,
        // while "0.16" and "0" take the positive color.
        if (chgStr.startsWith("-")) {
            cFgColor = negChange;
        } else {
            cFgColor = posChange;
        }

        _cell.setBounds(row.x + (2 * width), row.y, width, row.height);
        drawCell(g, _cell, bg, cFgColor, grid, chgStr,
                1, f);
    }

    // alignment: 0 = left, 1 = right, 2 = centered
    private void drawCell(Graphics g, Rectangle cell,
            Color bg, Color fg, Color gridColor,
            String text, int alignment, Font f) {
        // The font must be set first, because the metrics calls below without an argument read the
        // Graphics object's current font.
        g.setFont(f);
        int charWidth = g.getFontMetrics(f).stringWidth("X");
        int lineHeight = g.getFontMetrics(f).getHeight() + this.owner.settings.getRowPadding();
        int width = g.getFontMetrics().stringWidth(text);
        int x = 0;
        // The baseline is the cell's top line plus half of any spare height plus ascent and
        // leading. For a one-line cell the spare height is zero, so the text sits one ascent below
        // the top of its line.
        int y = cell.y * lineHeight +
                (((cell.height * lineHeight) -
                        (g.getFontMetrics().getHeight() + this.owner.settings.getRowPadding())) >> 1) +
                g.getFontMetrics().getAscent() +
                g.getFontMetrics().getLeading();

        // With charWidth 8 and a cell at x 10 and width 10 (pixels 80 to 160), left puts text at
        // 88, right ends it at 152, and centered starts it at 80 + (80 - textWidth) / 2. Left and
        // right keep one character of margin. Any other alignment value leaves x at 0.
        if (alignment == 0) {
            x = (cell.x + 1) * charWidth;
        } else if (alignment == 1) {
            x = ((cell.x + cell.width - 1) * charWidth) - width;
        } else if (alignment == 2) {
            x = (cell.x * charWidth) + ((cell.width * charWidth) - width >> 1);
        }

        // Fill, then text, then border: drawing the border last keeps the grid lines on top of the
        // background and of any text that reaches the edge.
        g.setColor(bg);
        g.fillRect(cell.x * charWidth, cell.y * lineHeight,
                cell.width * charWidth, cell.height * lineHeight);
        drawText(g, x, y, text, fg);
        g.setColor(gridColor);
        g.drawRect(cell.x * charWidth, cell.y * lineHeight,
                cell.width * charWidth, cell.height * lineHeight);
    }

    /**
     * Draws the header block: a filled rectangle holding three label lines (date and time,
     * segment, page), clipped to the block's width, with a grid border drawn after the clip is
     * restored.
     */
    private void drawTimestampBlock(Graphics g, Rectangle row,
            Color bg, Color fg, Color gridColor,
            Font f) {
        String futures = Messages.getMessage("QuotePages", "Futures");
        String overviewPage = Messages.getMessage("QuotePages", "Market Overview Quotes");
        g.setFont(f);
        int charWidth = g.getFontMetrics(f).stringWidth("X");
        int lineHeight = g.getFontMetrics(f).getHeight() + this.owner.settings.getRowPadding();
        // Narrows the clip to the block width, or to the existing clip width if that is smaller,
        // so a long localized date string cannot paint past the block. The original clip is saved
        // and put back before the border is drawn.
        Shape saveClip = g.getClip();
        Rectangle _bounds = saveClip.getBounds();
        int width = Math.min(row.width * charWidth, _bounds.width);
        g.setClip(_bounds.getBounds().x, _bounds.getBounds().y,
                width, saveClip.getBounds().height);
        g.setColor(bg);
        g.fillRect(row.x * charWidth, row.y * lineHeight,
                row.width * charWidth, row.height * lineHeight);
        // A new timestamp is taken on every paint and formatted in FULL date and time style for
        // the product's configured locale.
        Date now = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL, ProductConfig.getLanguage().getLocale());
        int count = 1;
        String dateTime = Messages.getMessage("QuotePages", "Date/Time") +
                ": " + df.format(now);
        // Baselines fall at 1, 2 and 3 times lineHeight, indented by one character width; count is
        // incremented after each use.
        drawText(g, charWidth, count++ * lineHeight, dateTime, fg);
        String segment = Messages.getMessage("QuotePages", "Segment") +
                ": " + futures;
        drawText(g, charWidth, count++ * lineHeight, segment, fg);
        String page = Messages.getMessage("QuotePages", "Page") +
                ": " + overviewPage;
        drawText(g, charWidth, count++ * lineHeight, page, fg);
        // The clip is restored before the border is drawn, so the border is not cut off by the
        // narrowed clip.
        g.setClip(saveClip);
        g.setColor(gridColor);
        g.drawRect(row.x * charWidth, row.y * lineHeight, row.width * charWidth,
                row.height * lineHeight);
    }

    /**
     * Draws one string with the desktop rendering hints and the given color. It then restores both
     * the previous color and the previous hints, so callers see no change in the Graphics state.
     */
    private void drawText(Graphics g, int x, int y, String s, Color fg) {
        RenderingHintsCache instance = RenderingHintsCache.getInstance();
        final Graphics2D g2d = (Graphics2D) g;
        Map saveHints = instance.getHints(g2d);
        instance.setHints(g2d, instance.getDesktopHints());
        Color sColor = g2d.getColor();
        g2d.setColor(fg);
        g2d.drawString(s, x, y);
        g2d.setColor(sColor);
        instance.setHints(g2d, saveHints);
    }
}
