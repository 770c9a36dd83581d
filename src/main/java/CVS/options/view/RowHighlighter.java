/*
 * Tab painter for IconListPanel that draws icon-only tabs without text or side and bottom edges.
 * Selected tabs are filled with the theme accent color and highlighted rows with a translucent
 * orange. The highlighted tab indices and the light-theme flag live here. IconListPanel updates
 * them through highlight, unhighlight and applyTheme, and reads the flag back through isLightTheme
 * when choosing a selected icon.
 */
package CVS.options.view;

import CVS.ComponentsV2.tabs.TabBorderPainter;
import CVS.look.settings.LookSettings;
import CVS.themes.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

public class RowHighlighter extends TabBorderPainter
{
    /**
     * Orange with alpha 190 out of 255, so the tab's background shows faintly through it.
     */
    public static final Color highlightColor = new Color(241, 109, 8, 190);
    private Color selectionColor = LookSettings.MID_BLUE;
    private boolean lightTheme = true;
    /**
     * Holds tab indices as boxed Integers; highlighting an index twice has no extra effect.
     */
    private final Set highlightedRows = new HashSet();

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
    {
        // Every tab gets the same width: the widest tab component's width divided by the tab
        // count, plus one. For example, a widest width of 300 across 3 tabs gives 101.
        int count = pane.getTabCount();
        int totalWidth = 0;

        for (int i = 0; i < count; i++)
        {
            Component tab = pane.getComponentAt(i);

            if (tab != null)
            {
                totalWidth = Math.max(tab.getSize().width, totalWidth);
            }
        }

        return totalWidth / count + 1;
    }

    @Override
    protected void paintIcon(Graphics g, int tabPlacement,
            int tabIndex, Icon icon, Rectangle iconRect,
            boolean isSelected)
    {
        Rectangle tabRect = getTabBounds(pane, tabIndex);
        // The icon is re-centred horizontally in its tab. For example, a tab at x=40 with width 60
        // and an icon 16 wide puts the icon at x=62.
        iconRect = new Rectangle(tabRect.x + ((tabRect.width - iconRect.width) / 2),
                iconRect.y, iconRect.width,
                iconRect.height);

        if (isSelected)
        {
            // The selected tab asks the pane for its icon, so the pane must be an IconListPanel,
            // or the cast fails.
            icon = ((IconListPanel) pane).iconAt(tabIndex);
        }

        super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
    }

    /**
     * Left empty so tab titles are never drawn, only icons.
     */
    @Override
    protected void paintTabText(Graphics graphics, int tabPlacement, Font font, FontMetrics metrics,
            int tabIndex, String title, Rectangle textRect, boolean isSelected)
    {

    }

    @Override
    protected void paintTabBackground(Graphics graphics, int tabPlacement, int tabIndex,
            int x, int y, int w, int h, boolean isSelected)
    {
        if (isSelected)
        {
            graphics.setColor(selectionColor);
            // Both fills start 2px in from the top-left corner. The order of checks means
            // selection wins over a highlight on the same tab.
            graphics.fillRect(x + 2, y + 2, w - 2, h - 2);
        }
        else if (highlightedRows.contains(tabIndex))
        {
            graphics.setColor(highlightColor);
            graphics.fillRect(x + 2, y + 2, w - 2, h - 2);
        }
        else
        {
            super.paintTabBackground(graphics, tabPlacement, tabIndex, x, y, w, h, false);
        }
    }

    @Override
    protected void paintTabBottomEdge(Graphics g, int tabPlacement, int tabIndex,
            int x, int y, int w, int h)
    {
    }

    @Override
    protected void paintTabLeftEdge(Graphics g, int tabPlacement, int tabIndex,
            int x, int y, int w, int h)
    {
    }

    @Override
    protected void paintTabRightEdge(Graphics g, int tabPlacement, int tabIndex,
            int x, int y, int w, int h)
    {
    }

    public void applyTheme(LookSettings relOriginal)
    {
        // lightTheme becomes true when ColorUtils judges the accent color dark, and IconListPanel
        // then returns white-tinted icons for the selected tab.
        selectionColor = relOriginal.getColor("background light accent color");
        lightTheme = ColorUtils.isDark(selectionColor);
        if (pane != null) {
            pane.setBackground(relOriginal.getColor("background"));
        }
    }

    public boolean isLightTheme()
    {
        return lightTheme;
    }

    public void highlight(int i)
    {
        highlightedRows.add(i);
    }

    public void unhighlight(int i)
    {
        highlightedRows.remove(i);
    }

}
