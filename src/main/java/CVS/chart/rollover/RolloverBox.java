/*
 * Builds and paints the detail box for one rollover. The constructor turns the inputs into a
 * RolloverTable, fills the style from the given RolloverStyle, then measures every cell once in
 * layoutCells. The owner reads getWidth and getHeight to place the box, calls setPosition, then
 * paint. paint rebuilds two reusable GeneralPath fields from the position and reads the layout
 * under its monitor, the same lock layoutCells writes under. drawCell, alignX, alignY and fitText
 * place each cell's text and shorten it when it overflows.
 */
package CVS.chart.rollover;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Map;

public class RolloverBox extends LifecycleObject {

    /**
     * Style and layout are filled here from the constructor's arguments and from measuring the
     * table; nothing outside this class sets them.
     */
    private RolloverBoxStyle style;
    private RolloverBoxLayout layout;
    private int x, y, width, height;
    private GeneralPath fillPath, borderPath;
    private RolloverTable content;

    public RolloverBox(RolloverInputs series,
            RolloverStyle initialState,
            RolloverFormatter formatter) {
        super();
        content = new RolloverTable(series, formatter);

        fillPath = new GeneralPath();
        borderPath = new GeneralPath();

        style = new RolloverBoxStyle(this);
        // The scale of the rollover style serves as the padding value and as the point size of
        // both fonts.
        style.padding = initialState.getScale();
        final Font f1 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        style.labelFont = FontFactory.deriveFontBySize(f1, style.padding);
        final Font f2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        style.valueFont = FontFactory.deriveFontBySize(f2, style.padding);
        style.headerBackground = initialState.getFillColor();
        style.headerText = initialState.getOutlineColor();
        style.background = initialState.getBackgroundColor();
        style.text = initialState.getTextColor();
        style.labelAlign = Alignment.LEFT;
        style.valueAlign = Alignment.RIGHT;

        layout = new RolloverBoxLayout(this);
        // Starts with zero counts and an empty width array, so the layout is never read with
        // missing widths before layoutCells replaces them.
        layout.columns = 0;
        layout.rows = 0;
        layout.columnGap = 0;
        layout.rowGap = 0;
        layout.margin = 0;
        layout.rowHeight = 0;
        layout.columnWidths = new int[0];

        // Has to run after the fonts are set, because cell widths and row height are measured with
        // them.
        layoutCells();
    } // constructor

    @Override
    public void release() {
        // A repeated release returns here, so the table is released once.
        if (isReleased2()) {
            return;
        } // if
        content.release();
        super.release();
    } // release

    /**
     * Each column gets the widest string in it, at least 50 px, measured with the font paint will
     * use for that column; the box size follows from these widths, fixed margins and gaps.
     */
    private void layoutCells() {
        int rows = content.getRowCount();
        int cols = content.getColumnCount();
        FontMetrics label = FallbackFont.getMetrics(style.labelFont);
        FontMetrics value = FallbackFont.getMetrics(style.valueFont);
        // column widths
        int widths[] = new int[cols];
        for (int c = 0; c < cols; c ++ ) {
            int width = 50; // minimal column width
            for (int r = 0; r < rows; r ++ ) {
                String text = content.getCell(r, c);
                // Column 0 is measured with the bold value font because paint draws the first
                // column in that font.
                FontMetrics fm = ( c == 0 ? value : label );
                width = Math.max(width, fm.stringWidth(text));
            } // for
            widths[c] = width;
        } // for
        int margin = 5;
        int horizontalGap = 10;
        int verticalGap = 5;
        // Example: widths 60 and 80 give 2*5 + 10*1 + 60 + 80 = 160.
        int width = 2 * margin + horizontalGap * (widths.length - 1);
        for (int i = 0; i < widths.length; i ++ ) {
            width += widths[i];
        } // for
        int rowHeight = Math.max(value.getHeight(), label.getHeight());
        // Written under the same monitor paint takes, so a paint never sees widths from one pass
        // and counts from another.
        synchronized (layout) {
            // properties
            layout.columnWidths = widths;
            layout.rowHeight = rowHeight;
            layout.columnGap = horizontalGap;
            layout.rowGap = verticalGap;
            // calculated
            layout.columns = rows;
            layout.rows = cols;
            layout.margin = margin;
            this.width = width;
            // Example: 4 rows of height 15 give 2*5 + 5*3 + 15*4 = 85.
            height = 2 * margin + verticalGap * (rows - 1) + rowHeight * rows; // height
        } // synchronized
    } // layoutCells

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * Only stores the top-left corner; paint rebuilds both paths from it on every call.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    } // setPosition

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // background with cut corners
        fillPath.reset(); // 'clear' path - fill whole region
        fillPath.moveTo(x + 2, y);
        fillPath.lineTo(x + width - 2, y);
        fillPath.lineTo(x + width, y + 2);
        fillPath.lineTo(x + width, y + height - 2);
        fillPath.lineTo(x + width - 2, y + height);
        fillPath.lineTo(x + 2, y + height);
        fillPath.lineTo(x, y + height - 2);
        fillPath.lineTo(x, y + 2);
        fillPath.lineTo(x + 2, y);
        fillPath.closePath();
        g2.setPaint(style.background);
        g2.fill(fillPath);
        // background for the first column
        synchronized (layout) {
            if (layout.columnWidths.length > 0) {
                int gx = this.x;
                int gy = this.y;
                // The header band reaches to the middle of the first column gap: with margin 5,
                // first width 60 and gap 10, gw = 5 + 60 - 1 + 5 = 69. Only its left corners are
                // cut.
                int gw = layout.margin + layout.columnWidths[0] - 1 + ( layout.columnGap >> 1 );
                int gh = this.height;
                borderPath.reset(); // 'clear' path - fill whole region
                borderPath.moveTo(gx + 2, gy);
                borderPath.lineTo(gx + gw, gy);
                borderPath.lineTo(gx + gw, gy + gh);
                borderPath.lineTo(gx + 2, gy + gh);
                borderPath.lineTo(gx, gy + gh - 2);
                borderPath.lineTo(gx, gy + 2);
                borderPath.lineTo(gx + 2, gy);
                borderPath.closePath();
                g2.setPaint(style.headerBackground);
                g2.fill(borderPath);
            } // if
        } // synchronized(layout)
        // The outline is drawn after the header fill so the band does not cover it.
        g2.setPaint(Color.LIGHT_GRAY);
        g2.draw(fillPath);
        Font labelFont = style.labelFont;
        Font valueFont = style.valueFont;
        FontMetrics labelMetrics = FallbackFont.getMetrics(labelFont);
        FontMetrics valueMetrics = FallbackFont.getMetrics(valueFont);
        RenderingHintsCache rc = RenderingHintsCache.getInstance();
        Map originalHints = rc.getHints(g2);
        // The desktop hints apply to all text drawn in the loop; the original hints are restored
        // after the lock is released.
        rc.setHints(g2, rc.getDesktopHints());

        // synchronize to ensure no-one else will
        // change the layout properties
        synchronized (layout) {
            // cells
            int cellHeight = layout.rowHeight;
            int x = this.x + layout.margin;
            // Outer loop walks columns left to right; each column restarts y at the top margin and
            // moves x by its width plus the gap.
            for (int c = 0; c < layout.rows; c ++ ) {
                int cellWidth = layout.columnWidths[c];
                int y = this.y + layout.margin;
                for (int r = 0; r < layout.columns; r ++ ) {
                    String text;
                    Font font = labelFont;
                    FontMetrics metrics = labelMetrics;
                    Color color = style.text;
                    Alignment align = style.valueAlign;
                    // The first column holds the captions: bold font, header text color and label
                    // alignment; other columns use the label font, text color and value alignment.
                    if (c == 0) { // first column
                        font = valueFont;
                        metrics = valueMetrics;
                        color = style.headerText;
                        align = style.labelAlign;
                    } // if
                    text = content.getCell(r, c);
                    // A released table returns null for every cell, and such cells are skipped.
                    if (text != null) {
                        drawCell(g, x, y,
                                cellHeight, cellWidth, text,
                                font, metrics, color, align);
                    } // if
                    y += cellHeight + layout.rowGap;
                } // for
                x += cellWidth + layout.columnGap;
            } // for
        } // synchronized (layout)
        rc.setHints(g2, originalHints);
    } // paint

    /**
     * The text is placed in a rectangle whose top sits one ascent below the cell top, cut to fit
     * before it reaches the cell's right edge, then drawn with its own rendering hints saved and
     * restored.
     */
    private void drawCell(Graphics g,
                          int x, int y,
                          int height, int width,
                          String text, Font font,
                          FontMetrics fm,
                          Color color,
                          Alignment align) {
        // Alignment maps to the numeric codes alignX understands: 2 left, 4 right, 0 center.
        int halign = 2; // left
        if (align == Alignment.RIGHT) {
            halign = 4; // right
        } else if(align == Alignment.CENTER) {
            halign = 0; // center
        } // if
        // Bottom code 3 makes alignY return clip.y + height - font height; as clip.y is the cell
        // top plus ascent, a font whose height equals the row height gets its baseline one ascent
        // below the cell top.
        int valign = 3; // bottom
        if (text != null && text.length() > 0) {
            g.setColor(color);
            g.setFont(font);
            Graphics2D g2 = (Graphics2D)g;
            RenderingHintsCache rc = RenderingHintsCache.getInstance();
            Map originalHints = rc.getHints(g2);
            rc.setHints(g2, rc.getDesktopHints());
            Rectangle clip = new Rectangle(x, y + fm.getAscent(), width, height);
            // fitText gets the aligned start x and the cell's right edge; x is then computed again
            // for the shortened string, so right or centered text stays aligned after cutting.
            text = fitText(alignX(clip, halign, fm.stringWidth(text)), g2, text, clip.width + clip.x, halign);
            g2.drawString(text, alignX(clip, halign, fm.stringWidth(text)), alignY(clip, valign, font, fm));
            rc.setHints(g2, originalHints);
        } // if
    } // drawCell

    /**
     * Right and center results are clamped to r.x, so text wider than the box starts at its left
     * edge. Example: r.x 10, width 60, string 80 gives max(-10, 10) = 10. Any other code returns
     * 0.
     */
    private int alignX(Rectangle r, int hAlign, int stringWidth) {
        int x = 0;
        if (hAlign == 2) { // left
            x = r.x;
        } else if (hAlign == 4) { // right
            x = Math.max(r.x + r.width - stringWidth, r.x);
        } else if (hAlign == 0) { // center
            x = Math.max(r.x + (r.width - stringWidth) / 2, r.x);
        } // if
        return x;
    } // alignX

    /**
     * Returns a baseline: top 1 gives r.y plus font height, bottom 3 gives r.y + r.height - font
     * height, center 0 adds the ascent to the centered top; any other code returns 0.
     */
    private int alignY(Rectangle r, int vAlign, Font font, FontMetrics metrics) {
        int y = 0;
        if (vAlign == 1) { // top
            y = r.y + metrics.getHeight();
        } else if (vAlign == 3) { // bottom
            y = r.y + r.height - metrics.getHeight();
        } else if (vAlign == 0) { // center
            y = r.y + (r.height - metrics.getHeight()) / 2 + metrics.getAscent();
        } // if
        return y;
    } // alignY

    /**
     * Uses the font already set on g. If start x plus text width passes the right edge, characters
     * go from the end into tail until the text plus the width of " ... " fits, come back one at a
     * time while still narrower, and "..." is appended. Text that fits is returned as a copy.
     */
    private String fitText(int x, Graphics g, String text, int width, int align) {
        String tail = "";
        String output = String.copyValueOf( text.toCharArray() );
        FontMetrics metrics = g.getFontMetrics();
        int indent = metrics.stringWidth(" ... ");
        if (x + metrics.stringWidth(output) > width) {
            try {
                int iTextLength = output.length();
                // Removes two characters per pass, one when a single character is left, and
                // prepends them to tail so tail keeps the original order.
                while ( x + metrics.stringWidth(output) + indent > width && iTextLength > 0 ) {
                    iTextLength = output.length();
                    if ( iTextLength == 0 ) {
                        break;
                    }
                    int cut;
                    if ( iTextLength <= 1 ) {
                        cut = iTextLength - 1;
                    } else {
                        cut = iTextLength - 2;
                    } // if
                    tail = output.substring( cut ).concat(tail);
                    output = output.substring( 0, cut );
                } // while
                int add = 1;
                // Restores characters from the front of tail, in original order, while the text
                // plus indent is still narrower than the right edge.
                while ( x + metrics.stringWidth(output) + indent < width ) {
                    output = output + tail.substring( add - 1, add );
                    add ++;
                } // while
                output += "...";
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass());
            } // catch
        } // if
        return output;
    } // fitText

} // class RolloverBox
