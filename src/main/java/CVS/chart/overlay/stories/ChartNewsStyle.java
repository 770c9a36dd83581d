/*
 * Holds the fonts and colours for the news details popup. The plain and bold fonts are sized once
 * from the theme's font size in the constructor, while each colour getter reads the theme on every
 * call. getFontSize returns the theme's marker width, which the header uses as its icon size.
 */
package CVS.chart.overlay.stories;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.StyleColor;

import java.awt.Color;
import java.awt.Font;

class ChartNewsStyle
{
    private DetailsStyle theme;
    private Font regularFont;
    private Font boldFont;

    ChartNewsStyle(DetailsStyle theme)
    {
        this.theme = theme;

        // Setup regular font:
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Both fonts take their size from the theme's font size, not from the marker width that
        // getFontSize returns.
        regularFont = FontFactory.deriveFontBySize(f, theme.getFontSize());

        // Setup bold font:
        f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        boldFont = FontFactory.deriveFontBySize(f, theme.getFontSize());
    }

    public int getFontSize()
    {
        // Returns the marker width, so the header's icon and the marker icons share one size.
        return theme.getMarkerWidth();
    }

    public Font getRegularFont()
    {
        return regularFont;
    }

    public Font getBoldFont()
    {
        return boldFont;
    }

    public Color getHeaderBackground()
    {
        // Each colour getter reads the theme on every call, so a colour the theme changes takes
        // effect the next time it is read.
        return theme.getColor(StyleColor.DETAILS_HEADER_BG);
    }

    public Color getHeaderForeground()
    {
        return theme.getColor(StyleColor.DETAILS_HEADER_FG);
    }

    public Color getStoriesBackground()
    {
        return theme.getColor(StyleColor.DETAILS_STORIES_BG);
    }

    public Color getStoriesForeground()
    {
        return theme.getColor(StyleColor.DETAILS_STORIES_FG);
    }

    public Color getSourcesColor()
    {
        return theme.getColor(StyleColor.DETAILS_SOURCES);
    }

    public Color getBorderColor()
    {
        return theme.getColor(StyleColor.DETAILS_BORDER);
    }

    public Color getPagesColor()
    {
        return theme.getColor(StyleColor.DETAILS_PAGES);
    }

    public Color getHoverColor()
    {
        return theme.getColor(StyleColor.DETAILS_HOVER);
    }
}
