/*
 * Paints the futures preview as a fixed grid 60 characters wide and 10 rows high, holding sample
 * data. paintComponent reads the theme colours from the owning page's config and turns
 * antialiasing on. It then asks the page to draw the info box, the section titles, the column
 * headers and four sample rows on each side, and finally restores the previous antialias hint.
 * Each cell position is written into the shared cellBounds just before the page call that uses it.
 */
package CVS.quotes.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

class FuturesTable extends ComponentPanel
{

    FuturesTable(FuturesOverviewPage futuresoverviewpage)
    {
        page = futuresoverviewpage;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D graphics2d = (Graphics2D)g;
        // The previous hint is saved so it can be restored at the end, which keeps painting that
        // shares this Graphics unaffected.
        Object obj = graphics2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ModuleConfig moduleconfig = page.getConfig();
        // Each setting is cast directly, so a setting whose value is not a Color makes painting
        // fail with a ClassCastException.
        Color color = (Color)moduleconfig.getSetting("page header background color").getValue();
        Color color1 = (Color)moduleconfig.getSetting("page header foreground color").getValue();
        Color color2 = (Color)moduleconfig.getSetting("titled row background color").getValue();
        Color color3 = (Color)moduleconfig.getSetting("titled row foreground color").getValue();
        Color color4 = (Color)moduleconfig.getSetting("row background color").getValue();
        Color color5 = (Color)moduleconfig.getSetting("row foreground color").getValue();
        Color color6 = (Color)moduleconfig.getSetting("positive net change").getValue();
        Color color7 = (Color)moduleconfig.getSetting("negative net change").getValue();
        // The grid and border colour is derived from the row background, so the lines follow the
        // theme.
        Color color8 = ThemeColors.computeGridColor(color4);
        int i = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        // With false, every cell is drawn in the plain style at the default font size.
        boolean flag = false;
        // The info box spans all 60 columns and rows 0–3, and row 4 holds two 30-column section
        // titles.
        cellBounds.setBounds(0, 0, 60, 4);
        page.drawInfoBox(g, cellBounds, color, color1, color8, i, flag);
        cellBounds.setBounds(0, 4, 30, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "FINANCIALS"), 2, i, flag);
        cellBounds.setBounds(30, 4, 30, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "ENERGIES"), 2, i, flag);
        // The six header cells are 10 columns wide each, matching the three cells that drawRow
        // makes from each 30-column half.
        cellBounds.setBounds(0, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "SYMBOL"), 2, i, flag);
        cellBounds.setBounds(10, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "LAST"), 2, i, flag);
        cellBounds.setBounds(20, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "CHG"), 2, i, flag);
        cellBounds.setBounds(30, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "SYMBOL"), 2, i, flag);
        cellBounds.setBounds(40, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "LAST"), 2, i, flag);
        cellBounds.setBounds(50, 5, 10, 1);
        page.drawCell(g, cellBounds, color2, color3, color8, Messages.getMessage("QuotePages", "CHG"), 2, i, flag);
        cellBounds.setBounds(0, 6, 30, 1);
        // The left half, columns 0–29, holds four rows, and the right half, from column 30, holds
        // four more; a change value beginning with "-" is drawn in the negative colour.
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "USZ03", "111^0", "-1^2", i, flag);
        cellBounds.setBounds(0, 7, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "USH04", "109^19", "-1^2", i, flag);
        cellBounds.setBounds(0, 8, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "TYZ03", "113^23.0", "-0^29.0", i, flag);
        cellBounds.setBounds(0, 9, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "FVZ03", "112^29.0", "-0^18.0", i, flag);
        cellBounds.setBounds(30, 6, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "CLX03", "29.55", "0.16", i, flag);
        cellBounds.setBounds(30, 7, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "CLZ03", "29.35", "0.18", i, flag);
        cellBounds.setBounds(30, 8, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "CLF04", "28.84", "0.11", i, flag);
        cellBounds.setBounds(30, 9, 30, 1);
        page.drawRow(g, cellBounds, color4, color5, color8, color6, color7, "CLG04", "28.26", "-0.06", i, flag);
        // Restoring the saved hint undoes the antialiasing change made at the start.
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, obj);
    }

    /**
     * A single rectangle is reused for every cell, so each setBounds must come right before the
     * draw call that reads it.
     */
    private Rectangle cellBounds = new Rectangle();
    /**
     * This is the page that supplies the config and all of the cell drawing.
     */
    final FuturesOverviewPage page;

}
