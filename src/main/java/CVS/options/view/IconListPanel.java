/*
 * A tabbed pane whose tabs are shown as icons, with one icon key recorded per added tab. The
 * RowHighlighter passed in serves both as the pane's painter and as the store of highlighted rows
 * and theme state. setTabFont rebuilds the IconSet at the new size and re-applies each recorded
 * key by index. The painter asks iconAt for the icon of the selected tab.
 */
package CVS.options.view;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.look.settings.LookSettings;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class IconListPanel extends CloseAndMaxTabbedPane
{
    /**
     * Icon keys in the order tabs were added. Index i is read as the key for tab i.
     */
    private final List iconLabels;
    private IconSet icons;
    private final RowHighlighter state;

    public IconListPanel(int user, RowHighlighter user2)
    {
        super(user, user2);
        this.state = user2;
        icons = new IconSet(getFont());
        iconLabels = new ArrayList();
        setBorder(null);
    }

    public void addIcon(String next, String titleText, Component text)
    {
        iconLabels.add(titleText);
        // The second argument is the icon key and the first is passed to addTab, so callers must
        // use a key known to IconSet, or the tab shows the warning icon.
        addTab(next, icons.iconFor(titleText), text);
    }

    @Override
    public void removeAll()
    {
        iconLabels.clear();
        super.removeAll();
    }

    @Override
    public void setTabFont(Font result)
    {
        super.setTabFont(result);

        // This is null when the superclass constructor calls this override before this class's
        // fields are assigned.
        if (iconLabels == null)
        {
            return;
        }

        icons = new IconSet(result);

        for (int i = 0; i < iconLabels.size(); i++)
        {
            String as = (String) iconLabels.get(i);
            setIconAt(i, icons.iconFor(as));
        }
    }

    /**
     * In a light theme, as reported by the painter, the white-tinted variant is returned instead
     * of the normal icon.
     */
    public Icon iconAt(int width)
    {
        String next = (String) iconLabels.get(width);

        if (state.isLightTheme()) { return icons.disabledIconFor(next); }

        return icons.iconFor(next);
    }

    public void highlightRow(int i)
    {
        state.highlight(i);
        repaint();
    }

    public void applyTheme(LookSettings relOriginal)
    {
        state.applyTheme(relOriginal);
        setBackground(relOriginal.getColor("background"));
        repaint();
    }

    @Override
    public void removeTabAt(int i)
    {
        state.unhighlight(i);
        super.removeTabAt(i);
    }
}
