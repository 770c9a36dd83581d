/*
 * Previews a futures market overview page by painting a sample quote table whose cells are sized
 * in character units. createContent builds a FuturesTable, which calls back into drawInfoBox,
 * drawCell and drawRow for each piece. drawCell turns cell coordinates into pixels using the width
 * of "X" and the line height of the chosen Verdana font. drawRow reuses this page's own cellBounds
 * to split one row into three cells, so the caller's rectangle is never changed.
 */
package CVS.quotes.ui;

import CVS.AppVersion;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FuturesOverviewPage extends LayeredPreviewPanel
{

    public FuturesOverviewPage(ModuleConfig moduleconfig)
    {
        super(moduleconfig);
    }

    @Override
    public ComponentPanel createContent()
    {
        // The table keeps a reference to this page so it can read the module config and reuse the
        // drawing methods below.
        FuturesTable futurestable = new FuturesTable(this);
        futurestable.moveBy(400, 120);
        return futurestable;
    }

    public void drawRow(Graphics g, Rectangle rectangle, Color color, Color color1, Color color2, Color color3, Color color4, String s,
            String s1, String s2, int i, boolean flag)
    {
        // Integer division drops any remainder: a row 30 cells wide gives three cells of 10, while
        // a row 31 wide would leave its last cell unpainted.
        int j = rectangle.width / 3;
        cellBounds.setBounds(rectangle.x, rectangle.y, j, rectangle.height);
        drawCell(g, cellBounds, color, color1, color2, s, 0, i, flag);
        cellBounds.setBounds(rectangle.x + j, rectangle.y, j, rectangle.height);
        drawCell(g, cellBounds, color, color1, color2, s1, 1, i, flag);
        Color color5;
        // Only a leading minus selects the negative colour, so "-0.06" gets color4 while "0.16"
        // and "0" get color3.
        if(s2.startsWith("-"))
            color5 = color4;
        else
            color5 = color3;
        cellBounds.setBounds(rectangle.x + 2 * j, rectangle.y, j, rectangle.height);
        drawCell(g, cellBounds, color, color5, color2, s2, 1, i, flag);
    }

    // alignment i: 0 = left, 1 = right, 2 = centered; rectangle is in character cells
    public void drawCell(Graphics g, Rectangle rectangle, Color color, Color color1, Color color2, String s, int i, int j, boolean flag)
    {
        Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, j, flag ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
        g.setFont(font);
        // One cell is as wide as "X" and as tall as the font's line height, so every rectangle
        // coordinate is multiplied by k horizontally or by l vertically.
        int k = g.getFontMetrics(font).stringWidth("X");
        int l = g.getFontMetrics(font).getHeight();
        int i1 = g.getFontMetrics().stringWidth(s);
        int j1 = 0;
        // The baseline centres the text vertically: with l = 16, ascent 12, leading 0 and a cell
        // at row 5, height 1, it is 80 + 0 + 12 = 92.
        int k1 = rectangle.y * l + ((rectangle.height * l - g.getFontMetrics().getHeight()) >> 1) + g.getFontMetrics().getAscent() + g.getFontMetrics().getLeading();
        // Left and right alignment each keep one cell of padding from the edge; any other
        // alignment value leaves the text at x = 0.
        if(i == 0)
            j1 = (rectangle.x + 1) * k;
        else if(i == 1)
            j1 = (rectangle.x + rectangle.width - 1) * k - i1;
        else if(i == 2)
            j1 = rectangle.x * k + ((rectangle.width * k - i1) >> 1);
        g.setColor(color);
        g.fillRect(rectangle.x * k, rectangle.y * l, rectangle.width * k, rectangle.height * l);
        g.setColor(color1);
        g.drawString(s, j1, k1);
        g.setColor(color2);
        // The border is drawn after the fill and the text so the grid line stays visible on top of
        // both.
        g.drawRect(rectangle.x * k, rectangle.y * l, rectangle.width * k, rectangle.height * l);
    }

    public void drawInfoBox(Graphics g, Rectangle rectangle, Color color, Color color1, Color color2, int i, boolean flag)
    {
        String s = Messages.getMessage("QuotePages", "Futures");
        String s1 = Messages.getMessage("QuotePages", "Market Overview Quotes");
        Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, i, flag ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
        g.setFont(font);
        int j = g.getFontMetrics(font).stringWidth("X");
        int k = g.getFontMetrics(font).getHeight();
        g.setColor(color);
        g.fillRect(rectangle.x * j, rectangle.y * k, rectangle.width * j, rectangle.height * k);
        // Each message takes a fresh map holding one placeholder, so no value from an earlier line
        // carries over into the next.
        HashMap hashmap = new HashMap(1);
        hashmap.put("date", formatNow());
        String s2 = Messages.getMessage("QuotePages", "Date/Time_param", hashmap);
        hashmap = new HashMap(1);
        hashmap.put("segment", s);
        String s3 = Messages.getMessage("QuotePages", "Segment:_param", hashmap);
        hashmap = new HashMap(1);
        hashmap.put("page", s1);
        String s4 = Messages.getMessage("QuotePages", "Page:_param", hashmap);
        g.setColor(color1);
        int l = 1;
        // The three lines start one cell in from the left, with baselines at one, two and three
        // line heights, whatever the rectangle's x and y are.
        g.drawString(s2, j, l * k);
        l++;
        g.drawString(s3, j, l * k);
        l++;
        g.drawString(s4, j, l * k);
        g.setColor(color2);
        g.drawRect(rectangle.x * j, rectangle.y * k, rectangle.width * j, rectangle.height * k);
    }

    private String formatNow()
    {
        // The full date and time is formatted in the application language's locale and is taken
        // again on every paint.
        return SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, AppVersion.getLanguage().getLocale()).format(new Date());
    }

    @Override
    public boolean isActive()
    {
        // Whether the page is shown depends on the provisioning limit check with 7.
        return Provisioning.getInstance().hasLimit(7);
    }

    /**
     * This is scratch space used only by drawRow and is overwritten on every call.
     */
    private Rectangle cellBounds = new Rectangle();

}
