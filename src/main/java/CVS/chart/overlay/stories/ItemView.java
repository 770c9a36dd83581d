package CVS.chart.overlay.stories;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.TextWrapper;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.news.details.NewsDetailPanel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.Map;

/**
 * An item view designed to draw a single time-stamped news entry in the given style.
 * The first line holds the time stamp and the title, separated by a dot; below it the
 * text is drawn word-wrapped over multiple lines. Clicking the item opens a detail panel.
 */


class ItemView
extends LifecycleObject {

    /**
     * the data record to output.
     */
    private HistoryEntry entry;


    /**
     * the width of the time stamp.
     */
    private int titleWidth;


    /**
     * the ascent of the time stamp.
     */
    private int titleAscent;


    /**
     * the width of the story title.
     */
    private int subtitleWidth;


    /**
     * the ascent of the story title.
     */
    private int subtitleAscent;


    /**
     * the pre-calculated max width of all story body lines.
     */
    private int textWidth;


    /**
     * the pre-calculated ascent of the story body.
     */
    private int lineAscent;


    /**
     * the horizontal separation amount between time stamp and title.
     */
    private int gap;


    /**
     * the vertical separation amount between the title and the body.
     */
    private int lineOffset;


    /**
     * the vertical separation amount between text lines.
     */
    private int lineSpacing;


    /**
     * the total item extent.
     */
    private int width, height;


    /**
     * the item's target width and height for hover detection.
     */
    private int hitWidth, hitHeight;


    /**
     * the item's stored position.
     */
    private int originX, originY;


    /**
     * the array of the current layout's lines.
     */
    private String[] wrappedLines;


    /**
     * the item's font.
     */
    private Font font;


    /**
     * the character style attributes to use when drawing.
     */
    private ChartNewsStyle style;


    /**
     * the mouse hover state for this object.
     */
    private boolean hovered;


    /**
     * the settings passed on to the detail panel.
     */
    private DetailsStyle settings;


    /**
     * Constructs a new ItemView for a given stories history entry. The display style is set
     * according to the given ChartNewsStyle parameter.
     * @param  entry    the data record to output.
     * @param  style    the display style to use.
     * @param  settings the settings passed on to the detail panel.
     */
    public ItemView(HistoryEntry entry, ChartNewsStyle style, DetailsStyle settings) {
        this.entry = entry;
        this.style = style;
        this.settings = settings;
        // The time stamp and the title are both measured with the bold font, so titleAscent and
        // subtitleAscent are equal.
        this.font = style.getBoldFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        titleWidth = metrics.stringWidth(entry.getTimestamp());
        titleAscent = metrics.getAscent();
        subtitleWidth = metrics.stringWidth(entry.getTitle());
        subtitleAscent = metrics.getAscent();
        gap = 20;
        lineSpacing = 2;
        lineOffset = 5;
        // Initial layout at 300 px; calling layout again re-wraps at another width.
        layout(300);
    }


    /**
     * Releases all resources held by this object. Calling this method more than once has
     * no effect.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // clear references
        settings = null;
        style = null;
        entry = null;
        // and leave
        super.release();
    }


    /**
     * Retrieves the item's computed width.
     * @return  the item's width (in coordinate space).
     */
    public int getWidth() {
        return width;
    }


    /**
     * Retrieves the item's computed height.
     * @return  the item's height (in coordinate space).
     */
    public int getHeight() {
        return height;
    }


    /**
     * Retrieves the item's hit height.
     * @return  the item's hit height.
     */
    public int getHitHeight() {
        return hitHeight;
    }


    /**
     * Resets the hit width for enabling hover detection over partial rectangles.
     * @param  width the new hit width.
     */
    public void setHitWidth(int width) {
        hitWidth = width;
    }


    /**
     * Lays out the view: word-wraps the story text to the given width and calculates the
     * item's width and height, which also serve as its hit extent.
     * @param  width the target width for the text.
     */
    public void layout(int width) {

        int a;

        // nothing to lay out without a story record
        if (entry == null) {
            // Without a record (after release), the previous lines and extents are kept.
            return;
        }
        // derive the lines by word-wrapping the news story text
        FontMetrics metrics = FallbackFont.getMetrics(font);
        wrappedLines = TextWrapper.wrapTextKeepPunctuation(entry.getSubtitle(), metrics, width);
        // detect the widest line
        textWidth = 50;
        for (int i = 0;  i < wrappedLines.length;  i++) {
            a = metrics.stringWidth(wrappedLines[i]);
            textWidth = Math.max(textWidth, a);
        }
        // determine the line ascent and the item extent
        lineAscent = metrics.getAscent();
        this.width = Math.max(textWidth, titleWidth + gap + subtitleWidth);
        // The hit extent is reset to the full item on every layout, so a narrower setHitWidth must
        // be applied afterwards.
        hitWidth = this.width;
        // Height example with ascent 12 and 3 lines: 12 + 5 + 3 * 12 + 2 * 2 = 57.
        height = (Math.max(titleAscent, subtitleAscent) +
                  lineOffset + lineAscent * wrappedLines.length +
                  lineSpacing * (wrappedLines.length - 1));
        hitHeight = height;
    }


    /**
     * Draws this item at a given offset: the time stamp, a dot and the title in the first
     * line, followed by the wrapped text lines in the hover or normal colour.
     * @param  graphics the graphics device to draw on.
     * @param  x        the left edge of this item.
     * @param  y        the upper edge of this item.
     */
    public void drawItem(Graphics graphics, int x, int y) {

        HistoryEntry entry;
        ChartNewsStyle style;
        int b, by;

        // store origin for hit detection
        originX = x;
        originY = y;
        // test for missing view data
        entry = this.entry;
        style = this.style;
        // The origin is stored before this check, so hit tests still use the last position of a
        // released view.
        if (entry == null  ||  style == null) {
            return;
        }
        // configure the graphics object for anti-aliased character drawing
        Graphics2D g2 = (Graphics2D)graphics;
        // Hints are saved here and restored at the end, so only this item's text uses desktop
        // hints.
        Map prevHints = RenderingHintsCache.getInstance().getHints(g2);
        RenderingHintsCache.getInstance().setHints(g2, RenderingHintsCache.getInstance()
                                                                          .getDesktopHints());
        // prepare the drawing sequence
        g2.setPaint(style.getSourcesColor());
        g2.setFont(font);
        b = x;
        by = y + titleAscent;
        // draw the first line's elements
        g2.drawString(entry.getTimestamp(), b, by);
        // The dot sits in the middle of the 20 px gap, 10 px right of the time stamp, at half the
        // ascent above the top edge plus... vertically at y + titleAscent / 2.
        b += titleWidth + (gap >> 1);
        by = y + (titleAscent >> 1);
        final int radius = 3;
        // A diameter of 2 * radius + 1 = 7 is odd, giving the dot a centre pixel. Its corner lies
        // radius left of and above the point (b, by).
        final int diameter = (radius << 1) + 1;
        Ellipse2D dot = new Ellipse2D.Double(b - radius, by - radius, diameter, diameter);
        g2.fill(dot);
        // The title starts right after the full gap.
        b = x + titleWidth + gap;
        by += titleAscent - (titleAscent >> 1);
        // by is back on the time stamp's baseline here, without losing the odd half: with ascent
        // 13, y + 6 + (13 - 6) = y + 13.
        g2.drawString(entry.getTitle(), b, by);
        b = x;
        // Only the body lines change colour on hover; the first line always uses the sources
        // colour.
        if (hovered) {
            g2.setPaint(style.getHoverColor());
        }
        else {
            g2.setPaint(style.getStoriesForeground());
        }
        by += lineOffset + lineAscent;
        // Each baseline advances by the ascent plus 2, which matches the height computed in
        // layout.
        for (int i = 0;  i < wrappedLines.length;  i++) {
            g2.drawString(wrappedLines[i], b, by);
            by += lineSpacing + lineAscent;
        }
        // reset graphics properties imposed by this object
        RenderingHintsCache.getInstance().setHints(g2, prevHints);
    }


    /**
     * Performs the item's response to a notification that the mouse is now hovering
     * at a given position.
     * @param  localX the tested horizontal offset of the mouse cursor.
     * @param  localY the tested vertical offset of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean hoverAt(int localX, int localY) {

        // trivial test for outside the hit extent
        if (localX < originX  ||  localX > originX + hitWidth  ||  localY < originY ||
                                                               localY > originY + hitHeight) {
            // Leaving reports true only if the item was hovered before. Any position inside
            // reports true every time, so each move inside asks for a response.
            if (hovered) {
                hovered = false;
                return true;
            }
            else {
                return false;
            }
        }
        hovered = true;
        return true;
    }


    /**
     * Performs the item's response to a notification that its mouse button has now
     * been pressed at a given position over this object.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean pressAt(int localX, int localY) {

        // trivial test for outside the hit extent
        if (localX < originX  ||  localX > originX + hitWidth  ||  localY < originY ||
                                                               localY > originY + hitHeight) {
            return false;
        }
        // Press and release change no state; they only claim events inside the hit extent.
        return true;
    }


    /**
     * Performs the item's response to a notification that its mouse button has now
     * been released at a given position over or off this object.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean releaseAt(int localX, int localY) {

        // trivial test for outside the hit extent
        if (localX < originX  ||  localX > originX + hitWidth  ||  localY < originY ||
                                                               localY > originY + hitHeight) {
            return false;
        }
        return true;
    }


    /**
     * Performs the item's response to a notification that a mouse click was completed
     * at a given position.
     * @param  localX the tested horizontal offset of the mouse cursor.
     * @param  localY the tested vertical offset of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean clickAt(int localX, int localY) {

        // only test for clicks into this item's hit extent
        if (localX < originX  ||  localX > originX + hitWidth  ||
            localY < originY  ||  localY > originY + hitHeight) {
            return false;
        }

        // Each click inside opens a new detail panel for the record on the application's active
        // window.
        NewsDetailPanel details = new NewsDetailPanel(entry.getRecord(), settings);
        details.show(CVSApplication.getInstance().getActiveWindow(), true);
        details.release();
        return true;
    }

}
