/*
 * Lays out the items of a chart popup menu as a grid instead of a single list. Each size or layout
 * pass rescans the container's children and sorts them into view-style items, chart-option items
 * and contract items by matching each JMenuItem's text against localized labels. View items fill
 * the left column and option items the right, with two columns only when both groups are
 * non-empty. Contract items then follow in full-width rows below the taller column. Sizing and
 * placement apply the same row and column rules, so preferredLayoutSize and layoutContainer agree.
 */
package CVS.chart;

import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JMenuItem;

/**
 * Holds no list of components; the two values set at construction only decide which contract
 * labels are matched.
 */
public class ChartMenuLayout implements LayoutManager, Serializable {
    /**
     * When true, contract items are matched against the label list that also contains
     * extraItemName; when false, the plain contract list is used.
     */
    private boolean useContractItems;

    /**
     * Menu text of one additional contract item, matched as given without localization and placed
     * after the chart tools toolbar entry; it is consulted only when useContractItems is true.
     */
    private String extraItemName;

    /**
     * Selects the plain contract list, so the extra name is never matched.
     */
    public ChartMenuLayout() {
        this(false, "");
    }

    public ChartMenuLayout(boolean useContractItems, String extraItemName) {
        this.useContractItems = useContractItems;
        this.extraItemName = extraItemName;
    }

    /**
     * Nothing is registered because every pass rescans the parent's children directly, so an added
     * component takes part in the next layout.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * No bookkeeping is needed either: a removed child simply stops appearing in the next scan.
     */
    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Holds the AWT tree lock so the child list cannot change while the three scans and the
        // size loops read it.
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();

            try {
                Vector viewItems = collectViewItems(parent);
                Vector chartOptionItems = collectChartOptionItems(parent);
                Vector contractItems = collectContractItems(parent);

                // The grid uses one cell size for every row and column: the largest preferred
                // width and height among the grouped items.
                int maxItemWidth = 0;
                int maxItemHeight = 0;

                for (int ind = 0; ind < viewItems.size(); ind++) {
                    Dimension dim = ((Component)viewItems.elementAt(ind)).getPreferredSize();

                    maxItemWidth = Math.max(maxItemWidth, dim.width);
                    maxItemHeight = Math.max(maxItemHeight, dim.height);
                }

                for (int ind = 0; ind < chartOptionItems.size(); ind++) {
                    Dimension dim = ((Component)chartOptionItems.elementAt(ind)).getPreferredSize();

                    maxItemWidth = Math.max(maxItemWidth, dim.width);
                    maxItemHeight = Math.max(maxItemHeight, dim.height);
                }

                // contract items span all columns, so their width is split over the columns
                for (int ind = 0; ind < contractItems.size(); ind++) {
                    Dimension dim = ((Component)contractItems.elementAt(ind)).getPreferredSize();

                    // With two columns, a contract item 300 wide counts as 150 per column.
                    maxItemWidth = Math.max(maxItemWidth, dim.width
                        / (viewItems.size() > 0 && chartOptionItems.size() > 0 ? 2 : 1));
                    maxItemHeight = Math.max(maxItemHeight, dim.height);
                }

                // Rows are the longer of the two columns plus one row per contract item. For
                // example, 4 view items, 10 option items and 3 contract items give 10 + 3 = 13
                // rows and 2 columns, so the height is 13 times the tallest item plus the top and
                // bottom insets.
                int rows = Math.max(viewItems.size(), chartOptionItems.size()) + contractItems.size();
                int cols = viewItems.size() > 0 && chartOptionItems.size() > 0 ? 2 : 1;

                return new Dimension(cols * maxItemWidth + insets.left + insets.right,
                                     rows * maxItemHeight + insets.top + insets.bottom);
            } catch (Throwable e) {
                e.printStackTrace();

                return null;
            }
        }
    }

    /**
     * Minimum equals preferred, so the menu never asks for less room than its full grid.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        // Uses the same tree lock as sizing; the groups are recomputed here instead of cached, so
        // they always reflect the current children.
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            Rectangle containerBounds = parent.getBounds();

            Vector viewItems = collectViewItems(parent);
            Vector chartOptionItems = collectChartOptionItems(parent);
            Vector contractItems = collectContractItems(parent);

            int rows = Math.max(viewItems.size(), chartOptionItems.size()) + contractItems.size();
            int cols = viewItems.size() > 0 && chartOptionItems.size() > 0 ? 2 : 1;

            // Cells divide the space inside the insets evenly. The rows check avoids dividing by
            // zero when no child falls into any group, while cols is at least 1. Integer division
            // drops any leftover pixels at the bottom and right.
            int itemHeight =
                rows > 0 ? (containerBounds.height - insets.top - insets.bottom) / rows : 0;
            int itemWidth = (containerBounds.width - insets.left - insets.right) / cols;

            int x = insets.left;
            int y = insets.top;

            // View items stack down the left column, one cell each, in label order.
            for (int ind = 0; ind < viewItems.size(); ind++) {
                ((Component)viewItems.elementAt(ind)).setBounds(x, y, itemWidth, itemHeight);
                y += itemHeight;
            }

            // The option column is aligned to the right inset: a width of 300 with no insets and
            // two columns gives itemWidth 150 and x = 150. With a single column this works out to
            // insets.left, so option items then use the left column.
            x = containerBounds.width - insets.right - itemWidth;
            y = insets.top;

            for (int ind = 0; ind < chartOptionItems.size(); ind++) {
                ((Component)chartOptionItems.elementAt(ind)).setBounds(x, y, itemWidth,
                                                                          itemHeight);
                y += itemHeight;
            }

            // Contract rows start below whichever column is taller and span the full inner width
            // instead of one cell.
            x = insets.left;
            y = insets.top + Math.max(viewItems.size(), chartOptionItems.size()) * itemHeight;

            int contractItemWidth = containerBounds.width - insets.right - insets.left;

            for (int ind = 0; ind < contractItems.size(); ind++) {
                ((Component)contractItems.elementAt(ind)).setBounds(x, y, contractItemWidth,
                                                                  itemHeight);
                y += itemHeight;
            }
        }
    }

    /**
     * Returns the view-style items in the fixed order of the label array, not in container order.
     * Each label takes the first JMenuItem whose text equals it, and a label with no match is
     * skipped. The labels are localized again on every call.
     */
    private Vector collectViewItems(Container parent) {
        String[] viewItems = new String[]{Messages.getMessage("Charts", "line_view"),
                                          Messages.getMessage("Charts", "area_view"),
                                          Messages.getMessage("Charts", "bars_view"),
                                          Messages.getMessage("Charts", "candles_view")};

        Vector items = new Vector(viewItems.length);
        int componentCount = parent.getComponentCount();

        for (int ind = 0; ind < viewItems.length; ind++) {
            for (int ind1 = 0; ind1 < componentCount; ind1++) {
                if (parent.getComponent(ind1) instanceof JMenuItem) {
                    JMenuItem viewItem = (JMenuItem)parent.getComponent(ind1);

                    if (viewItem.getText().equals(viewItems[ind])) {
                        items.addElement(viewItem);

                        break;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Uses the same matching as collectViewItems, over the chart-option labels that make up the
     * right-hand column.
     */
    private Vector collectChartOptionItems(Container parent) {
        String[] chartOptionItems = new String[]{Messages.getMessage("Charts", "ticks_view"),
                                                 Messages.getMessage("Charts", "Volume"),
                                                 Messages.getMessage("Charts", "Price Change"),
                                                 Messages.getMessage("Charts", "id_price_range"),
                                                 Messages.getMessage("Charts", "intraday_view"),
                                                 Messages.getMessage("Charts", "daily_view"),
                                                 Messages.getMessage("Charts", "weekly_view"),
                                                 Messages.getMessage("Charts", "monthly_view"),
                                                 Messages.getMessage("Charts", "quarterly_view"),
                                                 Messages.getMessage("Charts", "id_yearly_view")};

        Vector items = new Vector(chartOptionItems.length);
        int componentCount = parent.getComponentCount();

        for (int ind = 0; ind < chartOptionItems.length; ind++) {
            for (int ind1 = 0; ind1 < componentCount; ind1++) {
                if (parent.getComponent(ind1) instanceof JMenuItem) {
                    JMenuItem viewItem = (JMenuItem)parent.getComponent(ind1);

                    if (viewItem.getText().equals(chartOptionItems[ind])) {
                        items.addElement(viewItem);

                        break;
                    }
                }
            }
        }

        return items;
    }

    /**
     * Returns the items for the full-width bottom rows. It chooses between the two label lists by
     * useContractItems and matches labels by exact text, as the other collectors do.
     */
    private Vector collectContractItems(Container parent) {
        String[] contractItems = new String[]{Messages.getMessage("MenuItems", "change_contract"),
                                              Messages.getMessage("MenuItems", "Contract details"),
                                              Messages.getMessage("Charts", "id_chart_tools_toolbar"),
                                              Messages.getMessage("MenuItems", "Continuation"),
                                              Messages.getMessage("Charts", "scrollType"),
                                              Messages.getMessage("General", "Overlay Charts"),
                                              Messages.getMessage("Charts", "menu_charts"),
                                              Messages.getMessage("Charts", "menu_chart_tools"),
                                              Messages.getMessage("MenuItems", "menu_new"),
                                              Messages.getMessage("MenuItems", "Internalize"),
                                              Messages.getMessage("MenuItems", "Externalize"),
                                              Messages.getMessage("MenuItems", "menu_rename"),
                                              Messages.getMessage("MenuItems", "menu_delete"),
                                              Messages.getMessage("General", "Copy to clipboard")};

        // Holds the same labels as contractItems with extraItemName inserted as the fourth entry,
        // so a matching item sits right after the chart tools toolbar entry.
        String[] extraContractItems = new String[]{Messages.getMessage("MenuItems",
                                                                       "change_contract"),
                                                   Messages.getMessage("MenuItems",
                                                                       "Contract details"),
                                                   Messages.getMessage("Charts",
                                                                       "id_chart_tools_toolbar"),
                                                   extraItemName,
                                                   Messages.getMessage("MenuItems",
                                                                       "Continuation"),
                                                   Messages.getMessage("Charts", "scrollType"),
                                                   Messages.getMessage("General",
                                                                       "Overlay Charts"),
                                                   Messages.getMessage("Charts", "menu_charts"),
                                                   Messages.getMessage("Charts", "menu_chart_tools"),
                                                   Messages.getMessage("MenuItems", "menu_new"),
                                                   Messages.getMessage("MenuItems", "Internalize"),
                                                   Messages.getMessage("MenuItems", "Externalize"),
                                                   Messages.getMessage("MenuItems", "menu_rename"),
                                                   Messages.getMessage("MenuItems", "menu_delete"),
                                                   Messages.getMessage("General",
                                                                       "Copy to clipboard")};

        Vector items;

        // Only the initial capacity differs; the result may be shorter than the list, or one
        // longer when a leading non-menu component is found.
        if (useContractItems) {
            items = new Vector(extraContractItems.length);
        } else {
            items = new Vector(contractItems.length);
        }

        int componentCount = parent.getComponentCount();

        // the first non-menu-item component goes on top of the contract items
        for (int ind = 0; ind < componentCount; ind++) {
            Component comp = parent.getComponent(ind);

            // Only the first such child is taken. Later non-menu components fall into no group and
            // keep whatever bounds they already had.
            if (!(comp instanceof JMenuItem)) {
                items.addElement(comp);

                break;
            }
        }

        if (useContractItems) {
            for (int ind = 0; ind < extraContractItems.length; ind++) {
                for (int ind1 = 0; ind1 < componentCount; ind1++) {
                    if (parent.getComponent(ind1) instanceof JMenuItem) {
                        JMenuItem item = (JMenuItem)parent.getComponent(ind1);

                        if (item.getText().equals(extraContractItems[ind])) {
                            items.addElement(item);

                            break;
                        }
                    }
                }
            }
        } else {
            for (int ind = 0; ind < contractItems.length; ind++) {
                for (int ind1 = 0; ind1 < componentCount; ind1++) {
                    if (parent.getComponent(ind1) instanceof JMenuItem) {
                        JMenuItem item = (JMenuItem)parent.getComponent(ind1);

                        if (item.getText().equals(contractItems[ind])) {
                            items.addElement(item);

                            break;
                        }
                    }
                }
            }
        }

        return items;
    }
}
