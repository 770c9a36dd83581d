/*
 * Paints a three-part header for a story: the publisher line, the title wrapped into as many lines
 * as the width needs, and the date, a small filled dot and the time. The text comes from a
 * StoryHeaderData built from the story. The wrapped title lines are recomputed on each size change
 * and stored back into that data, and paintComponent reads them from there. computeHeight follows
 * the same vertical steps as the paint code, so a caller can size the panel before it is laid out.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.StyleColor;
import CVS.chart.details.StyleFont;
import CVS.chart.details.TextWrapper;
import CVS.chart.news.NewsItem;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.util.Map;

class StoryHeaderPanel extends ComponentPanel {
    private NewsItem story;
    private DetailsStyle style;
    private StoryHeaderData headerData;

    public StoryHeaderPanel(NewsItem story, DetailsStyle style) {
        this.story = story;
        this.style = style;
        headerData = new StoryHeaderData(story);
        setBackground(style.getColor(StyleColor.DETAILS_STORIES_BG));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        headerData.release();
        story = null;
        style = null;
        super.dispose();
    }

    public int computeHeight(int width) {
        FontMetrics sourceMetrics = FallbackFont.getMetrics(style.getFont(StyleFont.DIALOG_SOURCES));
        FontMetrics headerMetrics = FallbackFont.getMetrics(style.getFont(StyleFont.DIALOG_HEADER));
        Insets insets = getInsets();
        String[] lines = TextWrapper.wrapText(story.getTitle(), headerMetrics, width - insets.left - insets.right);
        int gap = 10;
        // Example with top inset 20, bottom inset 10, source ascent 12, header ascent 16, header
        // height 20 and a title wrapped into 3 lines: 20 + 12 + 10 + 16 = 58, plus 2 × 20 = 98,
        // plus 10 + 12 + 10 = 130. The total ends at the date baseline plus the bottom inset, and
        // an empty wrap result still counts one title ascent.
        int height = insets.top + sourceMetrics.getAscent() + gap + headerMetrics.getAscent();
        for (int line = 1; line < lines.length; line++) {
            height += headerMetrics.getHeight();
        }
        return height + gap + sourceMetrics.getAscent() + insets.bottom;
    }

    /**
     * Re-wraps the title whenever the panel's size changes.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The size is compared before super.setBounds, because afterwards getWidth and getHeight
        // already report the new values; a move without a resize does not re-wrap.
        boolean resized = width != getWidth() || height != getHeight();
        super.setBounds(x, y, width, height);
        if (resized) {
            onSizeChanged();
        }
    }

    protected void onSizeChanged() {
        int width = getWidth();
        Insets insets = getInsets();
        FontMetrics metrics = FallbackFont.getMetrics(style.getFont(StyleFont.DIALOG_HEADER));
        // Wraps against the width inside the insets, as computeHeight does, and StoryHeaderData
        // keeps the result for paintComponent.
        String[] lines = TextWrapper.wrapText(story.getTitle(), metrics, width - insets.left - insets.right);
        headerData.setTitleLines(lines);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        // The current hints are saved here and restored at the end, so the desktop hints set for
        // this header do not stay on the Graphics.
        Map savedHints = hints.getHints(g2);
        hints.setHints(g2, hints.getDesktopHints());
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int gap = 10;
        // Publisher line
        g2.setPaint(style.getColor(StyleColor.DETAILS_SOURCES));
        g2.setFont(style.getFont(StyleFont.DIALOG_SOURCES));
        // Each section's baseline is its top plus the ascent of the font just set;
        // graphics.getFontMetrics() reflects the latest setFont.
        int sourceBaseline = top + graphics.getFontMetrics().getAscent();
        g2.drawString(headerData.getPublisher(), left, sourceBaseline);
        int titleTop = sourceBaseline + gap;
        // Wrapped title
        g2.setPaint(style.getColor(StyleColor.DETAILS_STORIES_FG));
        g2.setFont(style.getFont(StyleFont.DIALOG_HEADER));
        int titleBaseline = titleTop + graphics.getFontMetrics().getAscent();
        String[] lines = headerData.getTitleLines();
        // Only lines after the first move the baseline down by a full line height, matching the
        // loop in computeHeight.
        for (int index = 0; index < lines.length; index++) {
            if (index > 0) {
                titleBaseline += graphics.getFontMetrics().getHeight();
            }
            g2.drawString(lines[index], left, titleBaseline);
        }
        int dateTop = titleBaseline + gap;
        // Date, a dot, then the time
        g2.setPaint(style.getColor(StyleColor.DETAILS_SOURCES));
        g2.setFont(style.getFont(StyleFont.DIALOG_SOURCES));
        int dateBaseline = dateTop + graphics.getFontMetrics().getAscent();
        g2.drawString(headerData.getDate(), left, dateBaseline);
        // The dot sits one gap right of the date and the time one more gap right of the dot: with
        // left 10, date width 100 and gap 10, the dot is near x 120 and the time starts at 130.
        int dotX = left + graphics.getFontMetrics().stringWidth(headerData.getDate()) + gap;
        // Half the ascent, rounded down by the shift, lifts the dot to mid-height of the text: an
        // ascent of 13 puts it 6 above the baseline.
        int dotY = dateBaseline - (graphics.getFontMetrics().getAscent() >> 1);
        int radius = 3;
        // Radius 3 gives a diameter of 7, so the box starting at dotX - 3 spans 7 pixels around
        // dotX.
        int diameter = (radius << 1) + 1;
        g2.fill(new Ellipse2D.Double(dotX - radius, dotY - radius, diameter, diameter));
        g2.drawString(headerData.getTime(), dotX + gap, dateBaseline);
        hints.setHints(g2, savedHints);
    }
}
