package CVS.quoteboard;

import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.ComponentsV2.tabs.TabListener;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The quote board's page tabs. Closing or renaming a tab is passed to the owner's TabListener.
 */
class TabbedPages extends CloseAndMaxTabbedPane
{
    private final TabListener owner;

    TabbedPages(TabListener owner)
    {
        super(true, JTabbedPane.SCROLL_TAB_LAYOUT);
        this.owner = owner;
        addCloseListener(e -> this.owner.closeTabs(new int[] { getEventTabIndex() }));
        addRenameListener(e -> this.owner.renameTab(getEventTabIndex()));
    }

    public String titleAt(int index)
    {
        return getTitleAt(index);
    }

    public void setTitleAt(int index, String title)
    {
        setStatus(index, title);
    }

    public Component componentAt(int index)
    {
        return getComponentAt(index);
    }

    public void addTab(String title, Component component, int index)
    {
        addTabAt(title, component, index);
    }

    public void removeTab(int index)
    {
        removeTabAt(index);
    }

    public void selectIndex(int index)
    {
        setSelectedIndex(index);
    }

    /**
     * Moves the tab of that title, with its page, to the given index and selects it.
     */
    public void insertTitle(String title, int index)
    {
        int from = indexOfTab(title);
        if (from < 0) {
            return;
        }
        Component page = getComponentAt(from);
        removeTabAt(from);
        int to = Math.max(0, Math.min(index, getTabCount()));
        addTabAt(title, page, to);
        setSelectedIndex(to);
    }

    public void applyFont(Font font)
    {
        setTabFont(font);
        revalidate();
        repaint();
    }

    public JComponent getTabContainer()
    {
        return this;
    }
}
