/*
 * Shows a sample card with a header and a table, colored from the theme config of the owning
 * NewsCardsThemePreview. buildLayout re-reads the colors each time the preview repaints.
 * buildContent stacks the header above the table.
 */
package CVS.news.cards;

import CVS.news2.BaseTableCellRenderer;
import CVS.news2.PreviewCard;
import CVS.properties.Property;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class NewsCardsPreviewContent extends PreviewCard
{
    NewsCardsPreviewContent(NewsCardsThemePreview owner)
    {
        super();

        this.preview = owner;
    }

    @Override
    public void buildLayout()
    {
        // With no config yet, the current colors are left as they are.
        final ModuleConfig config = this.preview.getConfig();
        if(config == null)
        {
            return;
        }

        // The casts need every named property to exist and hold a Color. The names must match
        // those in NewsCardsModuleTheme.
        Property p = config.getSetting("even rows background color");
        Color color1 = (Color)p.getValue();
        p = config.getSetting("even rows text color");
        Color color2 = (Color)p.getValue();
        p = config.getSetting("odd rows background color");
        Color color3 = (Color)p.getValue();
        p = config.getSetting("odd rows text color");
        Color color4 = (Color)p.getValue();

        BaseTableCellRenderer editor = getLayoutModel();

        // row editor
        editor.setRowBackgrounds(color1, color3);
        editor.setRowForegrounds(color2, color4);
        // Detail text reuses the row text colors; every pair is given in even-then-odd order.
        editor.setDetailForegrounds(color2, color4);

        p = config.getSetting("header background color");
        Color color5 = (Color)p.getValue();

        p = config.getSetting("header foreground color");
        Color color6 = (Color)p.getValue();

        getHeader().setColors(color5, color6);
    }

    @Override
    public void buildContent()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        add(getHeader(), c);

        // weighty is set only before the table is added, so the table takes all extra height and
        // the header keeps its preferred height. With gridx fixed at 0 and the default relative
        // gridy, the two components stack vertically.
        c.weighty = 1;
        add(getTable(), c);
    }

    final NewsCardsThemePreview preview;
}
