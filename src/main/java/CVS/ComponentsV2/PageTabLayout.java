package CVS.ComponentsV2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

/**
 * Layout of a PageTabbedPane: works out the tab rectangles, puts the tab run along the pane's
 * placement side and gives each page component the content area, showing the selected one.
 */
public class PageTabLayout implements LayoutManager {
    final PageTabUI owner;

    public PageTabLayout(final PageTabUI owner) {
        this.owner = owner;
    }

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
    }

    @Override
    public void removeLayoutComponent(final Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        return calculateSize(false);
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        return calculateSize(true);
    }

    /**
     * The largest page, the content insets, the tab area and the pane's insets.
     */
    protected Dimension calculateSize(final boolean minimum) {
        final PageTabbedPane pane = owner.pane;
        final int tabPlacement = pane.getTabPlacement();
        final Insets insets = pane.getInsets();
        final Insets contentInsets = owner.getContentInsets(tabPlacement);
        int width = 0;
        int height = 0;
        for (int i = 0; i < pane.getTabCount(); i++) {
            final Component component = pane.getComponentAt(i);
            if (component != null) {
                final Dimension size = minimum ? component.getMinimumSize() : component.getPreferredSize();
                if (size != null) {
                    width = Math.max(width, size.width);
                    height = Math.max(height, size.height);
                }
            }
        }
        width += contentInsets.left + contentInsets.right;
        height += contentInsets.top + contentInsets.bottom;
        if (tabPlacement == SwingConstants.LEFT || tabPlacement == SwingConstants.RIGHT) {
            width += preferredWidth(tabPlacement, height);
        } else {
            height += preferredHeight(tabPlacement, width);
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    /**
     * Width of the tab area beside LEFT and RIGHT tabs.
     */
    protected int preferredWidth(final int tabPlacement, final int height) {
        final FontMetrics metrics = owner.getTabFontMetrics();
        int widest = 0;
        for (int i = 0; i < owner.pane.getTabCount(); i++) {
            widest = Math.max(widest, owner.calculateTabWidth(tabPlacement, i, metrics));
        }
        return owner.calculateRunAreaWidth(tabPlacement, 1, widest);
    }

    /**
     * Height of the tab area above TOP and below BOTTOM tabs.
     */
    protected int preferredHeight(final int tabPlacement, final int width) {
        return owner.calculateTabAreaHeight(tabPlacement);
    }

    /**
     * Brings tabRects up to date with the pane's tabs.
     */
    public void calculateLayoutInfo() {
        final int tabCount = owner.pane.getTabCount();
        owner.assureRectsCreated(tabCount);
        computeTabBounds(owner.pane.getTabPlacement(), tabCount);
    }

    /**
     * Puts all tabs in one run along the placement side, in pane coordinates; the selected tab
     * stands out of the run by the run offset.
     */
    protected void computeTabBounds(final int tabPlacement, final int tabCount) {
        final PageTabbedPane pane = owner.pane;
        final FontMetrics metrics = owner.getTabFontMetrics();
        final Insets areaInsets = owner.getTabAreaInsets(tabPlacement);
        final boolean vertical = tabPlacement == SwingConstants.LEFT || tabPlacement == SwingConstants.RIGHT;
        owner.maxTabHeight = owner.calculateTabHeight(tabPlacement);
        owner.maxTabWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            owner.maxTabWidth = Math.max(owner.maxTabWidth, owner.calculateTabWidth(tabPlacement, i, metrics));
        }
        owner.runCount = tabCount > 0 ? 1 : 0;
        owner.selectedRun = tabCount > 0 ? 0 : -1;
        owner.runOffsets[0] = 0;
        final Rectangle area = owner.getRunArea(tabPlacement);
        int x = area.x + areaInsets.left;
        int y = area.y + areaInsets.top;
        final int selected = pane.getSelectedIndex();
        final int offset = owner.getTabRunOffset(tabPlacement, tabCount, selected);
        for (int i = 0; i < tabCount; i++) {
            final Rectangle rect = owner.tabRects[i];
            if (vertical) {
                rect.setBounds(x, y, owner.maxTabWidth, owner.maxTabHeight);
                y += owner.maxTabHeight;
            } else {
                rect.setBounds(x, y, owner.calculateTabWidth(tabPlacement, i, metrics), owner.maxTabHeight);
                x += rect.width;
            }
            if (i == selected) {
                switch (tabPlacement) {
                    case SwingConstants.LEFT:
                        rect.x -= offset;
                        break;
                    case SwingConstants.RIGHT:
                        rect.x += offset;
                        break;
                    case SwingConstants.BOTTOM:
                        rect.y += offset;
                        break;
                    default:
                        rect.y -= offset;
                }
            }
        }
    }

    /**
     * Lays the tabs out, then gives every page component the content area and shows the
     * selected one.
     */
    @Override
    public void layoutContainer(final Container parent) {
        final PageTabbedPane pane = owner.pane;
        calculateLayoutInfo();
        final int tabPlacement = pane.getTabPlacement();
        final int selectedIndex = pane.getSelectedIndex();
        if (selectedIndex < 0) {
            owner.setFocusedComponent(null);
        } else {
            final Component selected = pane.getComponentAt(selectedIndex);
            if (selected != null) {
                owner.setFocusedComponent(selected);
            }
        }
        final Rectangle content = owner.getContentArea(tabPlacement);
        final Insets contentInsets = owner.getContentInsets(tabPlacement);
        for (final Component child : pane.getComponents()) {
            if (!(child instanceof UIResource)) {
                child.setBounds(content.x + contentInsets.left, content.y + contentInsets.top,
                        content.width - contentInsets.left - contentInsets.right,
                        content.height - contentInsets.top - contentInsets.bottom);
            }
        }
    }
}
