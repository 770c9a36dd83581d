package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Base look of a PageTabbedPane. It keeps one rectangle per tab, measures tabs from their title,
 * icon and insets, paints tab borders, backgrounds, labels and the content border, selects tabs on
 * a press and moves the selection with navigate. Subclasses add the components that hold the tab
 * strip and the key bindings.
 */
public abstract class PageTabUI extends ComponentUI implements SwingConstants {
    public PageTabbedPane pane;

    /**
     * Bounds of each tab, in the coordinates that the tabs are painted in.
     */
    public Rectangle[] tabRects = new Rectangle[0];
    public int maxTabWidth;
    public int maxTabHeight;
    public int runCount;
    public int selectedRun = -1;
    public int[] runOffsets = new int[1];

    public Color borderColor;
    public Color highlightColor;
    public Color arrowColor;
    protected Color selectedTabColor;
    protected Color unselectedTabColor;
    protected Color focusColor;

    protected int textIconGap = 4;
    protected int tabRunOverlay = 2;
    protected Insets tabInsets = new Insets(1, 4, 1, 4);
    protected Insets tabAreaInsets = new Insets(2, 2, 0, 2);
    protected Insets contentBorderInsets = new Insets(2, 2, 2, 2);

    protected PropertyChangeListener propertyChangeListener;
    protected ChangeListener changeListener;
    protected MouseListener mouseListener;
    protected FocusListener focusListener;

    private Component focusedComponent;
    protected final Rectangle iconRect = new Rectangle();
    protected final Rectangle textRect = new Rectangle();

    @Override
    public void installUI(final JComponent c) {
        pane = (PageTabbedPane) c;
        installDefaults();
        installComponents();
        pane.setLayout(createLayoutManager());
        installListeners();
        installKeyboardActions();
    }

    @Override
    public void uninstallUI(final JComponent c) {
        uninstallKeyboardActions();
        uninstallListeners();
        uninstallComponents();
        pane.setLayout(null);
        focusedComponent = null;
        pane = null;
    }

    protected void installDefaults() {
        borderColor = uiColor("TabbedPane.darkShadow", Color.gray);
        highlightColor = uiColor("TabbedPane.highlight", Color.white);
        arrowColor = uiColor("TabbedPane.foreground", Color.black);
        focusColor = uiColor("TabbedPane.focus", Color.darkGray);
        final Insets insets = UIManager.getInsets("TabbedPane.tabInsets");
        if (insets != null) {
            tabInsets = insets;
        }
        final Object gap = UIManager.get("TabbedPane.textIconGap");
        if (gap instanceof Integer) {
            textIconGap = (Integer) gap;
        }
        LookAndFeel.installColorsAndFont(pane, "TabbedPane.background", "TabbedPane.foreground", "TabbedPane.font");
        LookAndFeel.installProperty(pane, "opaque", Boolean.TRUE);
    }

    private static Color uiColor(final String key, final Color fallback) {
        final Color c = UIManager.getColor(key);
        return c != null ? c : fallback;
    }

    protected abstract void installComponents();

    protected abstract void uninstallComponents();

    protected abstract void installKeyboardActions();

    protected abstract void uninstallKeyboardActions();

    protected LayoutManager createLayoutManager() {
        return new PageTabLayout(this);
    }

    protected void installListeners() {
        if ((propertyChangeListener = createPropertyChangeListener()) != null) {
            pane.addPropertyChangeListener(propertyChangeListener);
        }
        if ((changeListener = createChangeListener()) != null) {
            pane.addChangeListener(changeListener);
        }
        if ((mouseListener = createMouseListener()) != null) {
            pane.addMouseListener(mouseListener);
        }
        if ((focusListener = createFocusListener()) != null) {
            pane.addFocusListener(focusListener);
        }
    }

    protected void uninstallListeners() {
        if (propertyChangeListener != null) {
            pane.removePropertyChangeListener(propertyChangeListener);
            propertyChangeListener = null;
        }
        if (changeListener != null) {
            pane.removeChangeListener(changeListener);
            changeListener = null;
        }
        if (mouseListener != null) {
            pane.removeMouseListener(mouseListener);
            mouseListener = null;
        }
        if (focusListener != null) {
            pane.removeFocusListener(focusListener);
            focusListener = null;
        }
    }

    /**
     * A new placement or layout policy rebuilds the UI, whose strip and buttons depend on both;
     * other changes to titles, icons and fonts lay the pane out again.
     */
    protected PropertyChangeListener createPropertyChangeListener() {
        return e -> {
            final String name = e.getPropertyName();
            final PageTabbedPane source = (PageTabbedPane) e.getSource();
            if ("tabPlacement".equals(name) || "tabLayoutPolicy".equals(name)) {
                uninstallUI(source);
                installUI(source);
            } else if ("font".equals(name) || "indexForTitle".equals(name) || "mnemonicAt".equals(name)) {
                source.revalidate();
                source.repaint();
            }
        };
    }

    protected ChangeListener createChangeListener() {
        return e -> {
            final PageTabbedPane source = (PageTabbedPane) e.getSource();
            source.revalidate();
            source.repaint();
        };
    }

    protected MouseListener createMouseListener() {
        return new CountdownTimer(this);
    }

    /**
     * Repaints the pane when it gains or loses focus, so the focus indicator follows.
     */
    protected FocusListener createFocusListener() {
        return new FocusListener() {
            @Override
            public void focusGained(final FocusEvent e) {
                ((Component) e.getSource()).repaint();
            }

            @Override
            public void focusLost(final FocusEvent e) {
                ((Component) e.getSource()).repaint();
            }
        };
    }

    // ----------------------------------------------------------------------------------------
    // Visible component
    // ----------------------------------------------------------------------------------------

    public Component getFocusedComponent() {
        return focusedComponent;
    }

    /**
     * Shows the selected page's component and hides the one shown before.
     */
    public void setFocusedComponent(final Component component) {
        if (focusedComponent != null && focusedComponent != component && focusedComponent.getParent() == pane
                && focusedComponent.isVisible()) {
            focusedComponent.setVisible(false);
        }
        if (component != null && !component.isVisible()) {
            component.setVisible(true);
        }
        focusedComponent = component;
    }

    // ----------------------------------------------------------------------------------------
    // Public queries
    // ----------------------------------------------------------------------------------------

    /**
     * Index of the tab at a point in pane coordinates, or -1.
     */
    public int tabForCoordinate(final PageTabbedPane tabPane, final int x, final int y) {
        final int tabCount = Math.min(tabPane.getTabCount(), tabRects.length);
        final Rectangle r = new Rectangle();
        for (int i = 0; i < tabCount; i++) {
            if (getTabRect(i, r).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bounds of the tab at index, in pane coordinates.
     */
    public Rectangle getTabBounds(final PageTabbedPane tabPane, final int index) {
        if (index < 0 || index >= tabRects.length) {
            return new Rectangle();
        }
        return getTabRect(index, new Rectangle());
    }

    /**
     * Width and height the tab at index takes: its title, icon and insets, and the tab height.
     * An index out of range gives the tab height with width 0.
     */
    public Dimension getTabSize(final PageTabbedPane tabPane, final int index) {
        final int placement = tabPane.getTabPlacement();
        final int width = index >= 0 && index < tabPane.getTabCount()
                ? calculateTabWidth(placement, index, getTabFontMetrics()) : 0;
        return new Dimension(width, calculateTabHeight(placement));
    }

    public int getTabRunCount(final PageTabbedPane tabPane) {
        return runCount;
    }

    protected Rectangle getTabBounds(final int index) {
        return getTabRect(index, new Rectangle());
    }

    /**
     * Copies the tab's rectangle into rect and returns it.
     */
    protected Rectangle getTabRect(final int index, final Rectangle rect) {
        rect.setBounds(tabRects[index]);
        return rect;
    }

    /**
     * Grows or shrinks tabRects to one rectangle per tab, keeping the existing ones.
     */
    public void assureRectsCreated(final int tabCount) {
        if (tabRects.length != tabCount) {
            final Rectangle[] rects = new Rectangle[tabCount];
            System.arraycopy(tabRects, 0, rects, 0, Math.min(tabRects.length, tabCount));
            for (int i = tabRects.length; i < tabCount; i++) {
                rects[i] = new Rectangle();
            }
            tabRects = rects;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Sizes
    // ----------------------------------------------------------------------------------------

    public FontMetrics getTabFontMetrics() {
        return pane.getFontMetrics(pane.getFont());
    }

    public Insets getTabInsets(final int tabPlacement) {
        return tabInsets;
    }

    public Insets getContentInsets(final int tabPlacement) {
        return contentBorderInsets;
    }

    public Insets getTabAreaInsets(final int tabPlacement) {
        return tabAreaInsets;
    }

    /**
     * Insets, icon, gap and title text.
     */
    protected int calculateTabWidth(final int tabPlacement, final int tabIndex, final FontMetrics metrics) {
        final Insets insets = getTabInsets(tabPlacement);
        int width = insets.left + insets.right + 3;
        final Icon icon = getTabIcon(tabIndex);
        if (icon != null) {
            width += icon.getIconWidth() + textIconGap;
        }
        final String title = pane.getTitleAt(tabIndex);
        if (title != null) {
            width += SwingUtilities.computeStringWidth(metrics, title);
        }
        return width;
    }

    /**
     * Height of one tab: the font's line height or the tallest icon, and the tab insets.
     */
    public int calculateTabHeight(final int tabPlacement) {
        int height = getTabFontMetrics().getHeight();
        for (int i = 0; i < pane.getTabCount(); i++) {
            final Icon icon = getTabIcon(i);
            if (icon != null) {
                height = Math.max(height, icon.getIconHeight());
            }
        }
        final Insets insets = getTabInsets(tabPlacement);
        return height + insets.top + insets.bottom + 2;
    }

    /**
     * Height of the tab area of TOP and BOTTOM placements: one run of tabs and the area insets.
     */
    public int calculateTabAreaHeight(final int tabPlacement) {
        return calculateRunAreaHeight(tabPlacement, Math.max(1, runCount), calculateTabHeight(tabPlacement));
    }

    public int calculateRunAreaHeight(final int tabPlacement, final int runs, final int tabHeight) {
        final Insets insets = getTabAreaInsets(tabPlacement);
        return insets.top + insets.bottom + runs * tabHeight - (runs > 0 ? (runs - 1) * tabRunOverlay : 0);
    }

    public int calculateRunAreaWidth(final int tabPlacement, final int runs, final int tabWidth) {
        final Insets insets = getTabAreaInsets(tabPlacement);
        return insets.left + insets.right + runs * tabWidth - (runs > 0 ? (runs - 1) * tabRunOverlay : 0);
    }

    /**
     * The tab area insets across the run: top and bottom for TOP and BOTTOM, left and right
     * otherwise.
     */
    protected int calculateTabAreaSize(final int tabPlacement, final int runs, final int maxTabSize) {
        final Insets insets = getTabAreaInsets(tabPlacement);
        return tabPlacement == LEFT || tabPlacement == RIGHT ? insets.left + insets.right : insets.top + insets.bottom;
    }

    /**
     * How far the selected tab stands out of its run: the run overlay when another tab is beside
     * it.
     */
    protected int getTabRunOffset(final int tabPlacement, final int tabCount, final int selectedIndex) {
        return selectedIndex >= 0 && tabCount > 1 ? tabRunOverlay : 0;
    }

    /**
     * The x of the line between the tabs and the content: right of the widest tab for LEFT, left
     * of the tabs otherwise.
     */
    protected int getSeparatorX(final int tabPlacement) {
        final int tabCount = Math.min(pane.getTabCount(), tabRects.length);
        if (tabCount == 0) {
            return 0;
        }
        int x = tabPlacement == LEFT ? 0 : Integer.MAX_VALUE;
        for (int i = 0; i < tabCount; i++) {
            final Rectangle r = tabRects[i];
            x = tabPlacement == LEFT ? Math.max(x, r.x + r.width - 1) : Math.min(x, r.x);
        }
        return x;
    }

    // ----------------------------------------------------------------------------------------
    // Colours
    // ----------------------------------------------------------------------------------------

    public void setSelectedTabColor(final Color c) {
        selectedTabColor = c;
        repaintPane();
    }

    public void setUnselectedTabColor(final Color c) {
        unselectedTabColor = c;
        repaintPane();
    }

    public void setTabBorderColor(final Color c) {
        borderColor = c;
        repaintPane();
    }

    private void repaintPane() {
        if (pane != null) {
            pane.repaint();
        }
    }

    protected Color getBackgroundColor() {
        return pane.getBackground();
    }

    /**
     * Text colour of the selected tab: the selected tab colour when one is set.
     */
    protected Color getActiveTextColor() {
        return selectedTabColor != null ? selectedTabColor : Color.white;
    }

    /**
     * Text colour of unselected tabs: the unselected tab colour, made opaque, when one is set.
     */
    protected Color getOverrideColor() {
        final Color c = unselectedTabColor;
        return c == null ? null : new Color(c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * Fill of unselected tabs.
     */
    protected Paint getShadowPaint() {
        return unselectedTabColor != null ? unselectedTabColor : borderColor;
    }

    protected Icon getTabIcon(final int tabIndex) {
        return pane.isEnabled() && pane.isEnabledAt(tabIndex) ? pane.getIconAt(tabIndex) : pane.getDisabledIconAt(tabIndex);
    }

    // ----------------------------------------------------------------------------------------
    // Navigation
    // ----------------------------------------------------------------------------------------

    /**
     * Selects the next enabled tab for EAST (and SOUTH beside vertical tabs) and the previous one
     * for WEST (and NORTH), wrapping round.
     */
    public void navigate(final int direction) {
        final int tabCount = pane.getTabCount();
        if (tabCount <= 0) {
            return;
        }
        final boolean vertical = pane.getTabPlacement() == LEFT || pane.getTabPlacement() == RIGHT;
        final int step;
        if (direction == (vertical ? SOUTH : EAST) || direction == NEXT) {
            step = 1;
        } else if (direction == (vertical ? NORTH : WEST) || direction == PREVIOUS) {
            step = -1;
        } else {
            return;
        }
        final int current = pane.getSelectedIndex();
        int index = current;
        for (int i = 0; i < tabCount; i++) {
            index = (index + step + tabCount) % tabCount;
            if (pane.isEnabledAt(index)) {
                break;
            }
        }
        if (index != current && pane.isEnabledAt(index)) {
            pane.setSelectedIndex(index);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Painting
    // ----------------------------------------------------------------------------------------

    @Override
    public void paint(final Graphics g, final JComponent c) {
        paintTabArea(g, pane.getTabPlacement(), pane.getSelectedIndex());
    }

    /**
     * Paints the pane behind the tabs and the border round the content area.
     */
    protected void paintTabArea(final Graphics g, final int tabPlacement, final int selectedIndex) {
        paintTabArea(g, tabPlacement, tabRects, selectedIndex, iconRect, textRect, pane.hasFocus());
        paintContentBorder(g, tabPlacement, selectedIndex);
    }

    /**
     * Fills the run area, where the tabs stand, with the background colour.
     */
    protected void paintTabArea(final Graphics g, final int tabPlacement, final Rectangle[] rects, final int selectedIndex,
            final Rectangle iconRect, final Rectangle textRect, final boolean active) {
        final Color bg = getBackgroundColor();
        if (bg == null) {
            return;
        }
        final Rectangle area = getRunArea(tabPlacement);
        g.setColor(bg);
        g.fillRect(area.x, area.y, area.width, area.height);
    }

    /**
     * Paints every tab into the strip, the selected one last.
     */
    protected void paintTabAreaBorder(final Graphics g, final int tabPlacement, final int selectedIndex) {
        final int tabCount = Math.min(pane.getTabCount(), tabRects.length);
        for (int i = 0; i < tabCount; i++) {
            if (i != selectedIndex) {
                paintTab(g, tabPlacement, tabRects, i, iconRect, textRect);
            }
        }
        if (selectedIndex >= 0 && selectedIndex < tabCount) {
            paintTab(g, tabPlacement, tabRects, selectedIndex, iconRect, textRect);
        }
    }

    protected void paintTab(final Graphics g, final int tabPlacement, final Rectangle[] rects, final int tabIndex,
            final Rectangle iconRect, final Rectangle textRect) {
        final Rectangle tabRect = rects[tabIndex];
        final boolean isSelected = pane.getSelectedIndex() == tabIndex;
        paintTabBackground(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        paintTabBorder(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        final String title = pane.getTitleAt(tabIndex);
        final Font font = pane.getFont();
        final FontMetrics metrics = g.getFontMetrics(font);
        final Icon icon = getTabIcon(tabIndex);
        layoutLabel(tabPlacement, metrics, tabIndex, title, icon, tabRect, iconRect, textRect, isSelected);
        paintTabText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
        paintFocusIndicator(g, tabPlacement, rects, tabIndex, iconRect, textRect, isSelected);
    }

    /**
     * Centres the icon and title in the tab.
     */
    protected void layoutLabel(final int tabPlacement, final FontMetrics metrics, final int tabIndex, final String title,
            final Icon icon, final Rectangle tabRect, final Rectangle iconRect, final Rectangle textRect,
            final boolean isSelected) {
        textRect.x = textRect.y = iconRect.x = iconRect.y = 0;
        SwingUtilities.layoutCompoundLabel(pane, metrics, title, icon, CENTER, CENTER, CENTER, TRAILING, tabRect,
                iconRect, textRect, textIconGap);
    }

    protected void paintTabBorder(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y,
            final int w, final int h, final boolean isSelected) {
        g.setColor(borderColor);
        switch (tabPlacement) {
            case LEFT:
                g.drawLine(x, y, x + w - 1, y);
                g.drawLine(x, y, x, y + h - 1);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                break;
            case RIGHT:
                g.drawLine(x, y, x + w - 1, y);
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                break;
            case BOTTOM:
                g.drawLine(x, y, x, y + h - 1);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
                break;
            default:
                g.drawLine(x, y, x, y + h - 1);
                g.drawLine(x, y, x + w - 1, y);
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
    }

    /**
     * The selected tab takes the selected tab colour, else the page's background.
     */
    protected void paintTabBackground(final Graphics g, final int tabPlacement, final int tabIndex, final int x,
            final int y, final int w, final int h, final boolean isSelected) {
        g.setColor(isSelected && selectedTabColor != null ? selectedTabColor : pane.getBackgroundAt(tabIndex));
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    protected void paintTabText(final Graphics g, final int tabPlacement, final Font font, final FontMetrics metrics,
            final int tabIndex, final String title, final Rectangle textRect, final boolean isSelected) {
        g.setFont(font);
        final int mnemonicIndex = pane.getDisplayedMnemonicIndexAt(tabIndex);
        if (pane.isEnabled() && pane.isEnabledAt(tabIndex)) {
            g.setColor(pane.getForegroundAt(tabIndex));
        } else {
            g.setColor(pane.getBackgroundAt(tabIndex).darker());
        }
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, title, mnemonicIndex, textRect.x, textRect.y + metrics.getAscent());
    }

    protected void paintIcon(final Graphics g, final int tabPlacement, final int tabIndex, final Icon icon,
            final Rectangle iconRect, final boolean isSelected) {
        if (icon != null) {
            icon.paintIcon(pane, g, iconRect.x, iconRect.y);
        }
    }

    /**
     * A dashed rectangle round the selected tab's label while the pane has the focus.
     */
    protected void paintFocusIndicator(final Graphics g, final int tabPlacement, final Rectangle[] rects,
            final int tabIndex, final Rectangle iconRect, final Rectangle textRect, final boolean isSelected) {
        if (pane.hasFocus() && isSelected) {
            final Rectangle r = iconRect.isEmpty() ? textRect : textRect.union(iconRect);
            g.setColor(focusColor);
            BasicGraphicsUtils.drawDashedRect(g, r.x - 2, r.y - 1, r.width + 4, r.height + 2);
        }
    }

    /**
     * Calls the four edge painters with the bounds of the content area.
     */
    protected void paintContentBorder(final Graphics g, final int tabPlacement, final int selectedIndex) {
        final Rectangle area = getContentArea(tabPlacement);
        paintTabHighlight(g, tabPlacement, selectedIndex, area.x, area.y, area.width, area.height);
        paintTabLeftEdge(g, tabPlacement, selectedIndex, area.x, area.y, area.width, area.height);
        paintTabBottomEdge(g, tabPlacement, selectedIndex, area.x, area.y, area.width, area.height);
        paintTabRightEdge(g, tabPlacement, selectedIndex, area.x, area.y, area.width, area.height);
    }

    /**
     * Top edge of the content border.
     */
    protected void paintTabHighlight(final Graphics g, final int tabPlacement, final int selectedIndex, final int x,
            final int y, final int w, final int h) {
        g.setColor(highlightColor);
        g.drawLine(x, y, x + w - 2, y);
    }

    protected void paintTabBottomEdge(final Graphics g, final int tabPlacement, final int selectedIndex, final int x,
            final int y, final int w, final int h) {
        g.setColor(borderColor);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }

    protected void paintTabLeftEdge(final Graphics g, final int tabPlacement, final int selectedIndex, final int x,
            final int y, final int w, final int h) {
        g.setColor(highlightColor);
        g.drawLine(x, y, x, y + h - 2);
    }

    protected void paintTabRightEdge(final Graphics g, final int tabPlacement, final int selectedIndex, final int x,
            final int y, final int w, final int h) {
        g.setColor(borderColor);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    /**
     * The part of the pane, inside its insets, that holds the tab runs.
     */
    protected Rectangle getRunArea(final int tabPlacement) {
        final Insets insets = pane.getInsets();
        final int width = pane.getWidth() - insets.left - insets.right;
        final int height = pane.getHeight() - insets.top - insets.bottom;
        switch (tabPlacement) {
            case LEFT:
                return new Rectangle(insets.left, insets.top, calculateRunAreaWidth(tabPlacement, runCount, maxTabWidth), height);
            case RIGHT: {
                final int w = calculateRunAreaWidth(tabPlacement, runCount, maxTabWidth);
                return new Rectangle(insets.left + width - w, insets.top, w, height);
            }
            case BOTTOM: {
                final int h = calculateRunAreaHeight(tabPlacement, runCount, maxTabHeight);
                return new Rectangle(insets.left, insets.top + height - h, width, h);
            }
            default:
                return new Rectangle(insets.left, insets.top, width, calculateRunAreaHeight(tabPlacement, runCount, maxTabHeight));
        }
    }

    /**
     * The part of the pane, inside its insets, outside the run area.
     */
    protected Rectangle getContentArea(final int tabPlacement) {
        final Insets insets = pane.getInsets();
        final Rectangle run = getRunArea(tabPlacement);
        final int width = pane.getWidth() - insets.left - insets.right;
        final int height = pane.getHeight() - insets.top - insets.bottom;
        switch (tabPlacement) {
            case LEFT:
                return new Rectangle(run.x + run.width, insets.top, width - run.width, height);
            case RIGHT:
                return new Rectangle(insets.left, insets.top, width - run.width, height);
            case BOTTOM:
                return new Rectangle(insets.left, insets.top, width, height - run.height);
            default:
                return new Rectangle(insets.left, run.y + run.height, width, height - run.height);
        }
    }
}
