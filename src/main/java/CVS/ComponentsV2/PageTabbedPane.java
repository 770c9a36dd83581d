package CVS.ComponentsV2;

import CVS.ComponentsV2.tabs.TabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * Tabbed pane of pages, each a title, icon and component, painted by a PageTabUI. Only the
 * selected page's component shows. Children that are UIResources (the UI's own viewport and
 * buttons) are plain children, not pages.
 */
public class PageTabbedPane extends JComponent implements Serializable, Accessible, SwingConstants {
    public static final int WRAP_TAB_LAYOUT = 0;
    public static final int SCROLL_TAB_LAYOUT = 1;

    protected int tabPlacement = TOP;
    private int tabLayoutPolicy;
    protected SingleSelectionModel selectionModel;
    protected ChangeListener changeListener;
    protected transient ChangeEvent changeEvent;
    protected final Vector<PageTab> pages = new Vector<>();

    public PageTabbedPane() {
        this(TOP, WRAP_TAB_LAYOUT);
    }

    public PageTabbedPane(final int tabPlacement) {
        this(tabPlacement, WRAP_TAB_LAYOUT);
    }

    public PageTabbedPane(final int tabPlacement, final int tabLayoutPolicy) {
        this.tabPlacement = tabPlacement;
        this.tabLayoutPolicy = tabLayoutPolicy;
        changeListener = createChangeListener();
        setModel(new DefaultSingleSelectionModel());
        updateUI();
    }

    @Override
    public void updateUI() {
        setUI((ComponentUI) new TabbedPaneUI());
    }

    public void setUI(final PageTabUI ui) {
        super.setUI(ui);
    }

    @Override
    public PageTabUI getUI() {
        return (PageTabUI) ui;
    }

    /**
     * Listener on the selection model: each of its changes is passed on to this pane's change
     * listeners, with this pane as source.
     */
    protected ChangeListener createChangeListener() {
        return e -> fireStateChanged();
    }

    public void addChangeListener(final ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(final ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        final Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public SingleSelectionModel getModel() {
        return selectionModel;
    }

    public void setModel(final SingleSelectionModel model) {
        final SingleSelectionModel old = selectionModel;
        if (old != null) {
            old.removeChangeListener(changeListener);
        }
        selectionModel = model;
        if (model != null) {
            model.addChangeListener(changeListener);
        }
        firePropertyChange("model", old, model);
        repaint();
    }

    public int getTabPlacement() {
        return tabPlacement;
    }

    public void setTabPlacement(final int tabPlacement) {
        if (tabPlacement != TOP && tabPlacement != LEFT && tabPlacement != BOTTOM && tabPlacement != RIGHT) {
            throw new IllegalArgumentException("illegal tab placement: " + tabPlacement);
        }
        if (this.tabPlacement != tabPlacement) {
            final int old = this.tabPlacement;
            this.tabPlacement = tabPlacement;
            firePropertyChange("tabPlacement", old, tabPlacement);
            revalidate();
            repaint();
        }
    }

    /**
     * The UI lays the strip out with its scrolling layout for 0 and with its full layout, which
     * also places the first and last buttons, for any other value.
     */
    public int getTabLayoutPolicy() {
        return tabLayoutPolicy;
    }

    public void setTabLayoutPolicy(final int tabLayoutPolicy) {
        if (this.tabLayoutPolicy != tabLayoutPolicy) {
            final int old = this.tabLayoutPolicy;
            this.tabLayoutPolicy = tabLayoutPolicy;
            firePropertyChange("tabLayoutPolicy", old, tabLayoutPolicy);
            revalidate();
            repaint();
        }
    }

    public int getTabCount() {
        return pages.size();
    }

    public int getTabRunCount() {
        final PageTabUI tabUI = getUI();
        return tabUI != null ? tabUI.getTabRunCount(this) : 0;
    }

    public int getSelectedIndex() {
        return selectionModel.getSelectedIndex();
    }

    public void setSelectedIndex(final int index) {
        if (index != -1) {
            checkIndex(index);
        }
        final int old = selectionModel.getSelectedIndex();
        if (old != index) {
            selectionModel.setSelectedIndex(index);
            firePropertyChange("selectedIndex", old, index);
        }
    }

    public void selectTab(final int index) {
        setSelectedIndex(index);
    }

    public void activateTab(final int index) {
        setSelectedIndex(index);
    }

    public int selectedIndex() {
        return getSelectedIndex();
    }

    public Component getSelectedComponent() {
        final int index = getSelectedIndex();
        return index == -1 ? null : getComponentAt(index);
    }

    public void setSelectedComponent(final Component c) {
        final int index = indexOfComponent(c);
        if (index == -1) {
            throw new IllegalArgumentException("component not found in tabbed pane");
        }
        setSelectedIndex(index);
    }

    public void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
        int newIndex = index;
        // A component that already is a page moves to the new index.
        final int removeIndex = indexOfComponent(component);
        if (component != null && removeIndex != -1) {
            removeTabAt(removeIndex);
            if (newIndex > removeIndex) {
                newIndex--;
            }
        }
        final int selectedIndex = getSelectedIndex();
        pages.insertElementAt(new PageTab(this, title != null ? title : "", icon, component, tip), newIndex);
        if (component != null) {
            // Only the selected page's component shows; the UI's layout makes it visible.
            component.setVisible(false);
            addImpl(component, null, -1);
        }
        if (pages.size() == 1) {
            setSelectedIndex(0);
        } else if (selectedIndex >= newIndex) {
            // The selected page moved one to the right; the selection follows it.
            selectionModel.setSelectedIndex(selectedIndex + 1);
        }
        firePropertyChange("indexForTitle", -1, newIndex);
        revalidate();
        repaint();
    }

    public void addTab(final String title, final Icon icon, final Component component, final String tip) {
        insertTab(title, icon, component, tip, pages.size());
    }

    public void addTab(final String title, final Icon icon, final Component component) {
        insertTab(title, icon, component, null, pages.size());
    }

    public void addTab(final String title, final Component component) {
        insertTab(title, null, component, null, pages.size());
    }

    /**
     * Other names of addTab(title, component).
     */
    public void addPage(final String title, final Component component) {
        addTab(title, component);
    }

    public void addPane(final String title, final Component component) {
        addTab(title, component);
    }

    public void addTabPage(final String title, final Component component) {
        addTab(title, component);
    }

    @Override
    public Component add(final Component component) {
        if (component instanceof UIResource) {
            return super.add(component);
        }
        addTab(component.getName(), component);
        return component;
    }

    @Override
    public Component add(final String title, final Component component) {
        if (component instanceof UIResource) {
            return super.add(title, component);
        }
        addTab(title, component);
        return component;
    }

    @Override
    public Component add(final Component component, final int index) {
        if (component instanceof UIResource) {
            return super.add(component, index);
        }
        insertTab(component.getName(), null, component, null, index == -1 ? getTabCount() : index);
        return component;
    }

    public void removeTabAt(final int index) {
        checkIndex(index);
        final int tabCount = getTabCount();
        final int selected = getSelectedIndex();
        if (selected >= tabCount - 1) {
            // The last page is selected (or goes): the selection moves one to the left.
            selectionModel.setSelectedIndex(selected - 1);
        }
        final Component component = getComponentAt(index);
        pages.removeElementAt(index);
        // The UI's container listener reads the removed page's index from this property.
        putClientProperty("__index_to_remove__", index);
        if (component != null) {
            removeChild(component);
            component.setVisible(true);
        }
        putClientProperty("__index_to_remove__", null);
        if (selected > index && selected < tabCount - 1) {
            selectionModel.setSelectedIndex(selected - 1);
        } else if (selected == index) {
            fireStateChanged();
        }
        revalidate();
        repaint();
    }

    @Override
    public void remove(final Component component) {
        final int index = indexOfComponent(component);
        if (index != -1) {
            removeTabAt(index);
        } else {
            removeChild(component);
        }
    }

    /**
     * Removes a child by its position, so that remove(int), which removes pages, is not reached.
     */
    private void removeChild(final Component component) {
        final Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == component) {
                super.remove(i);
                return;
            }
        }
    }

    @Override
    public void remove(final int index) {
        removeTabAt(index);
    }

    /**
     * Removes every page; the UI's own children stay.
     */
    @Override
    public void removeAll() {
        selectionModel.setSelectedIndex(-1);
        for (int i = getTabCount() - 1; i >= 0; i--) {
            removeTabAt(i);
        }
    }

    public String getTitleAt(final int index) {
        return pages.elementAt(index).title;
    }

    public String getTabTitle(final int index) {
        return getTitleAt(index);
    }

    public String getTabName(final int index) {
        return getTitleAt(index);
    }

    /**
     * Renames the page at index.
     */
    public void setStatus(final int index, final String title) {
        final PageTab page = pages.elementAt(index);
        final String old = page.title;
        page.title = title;
        page.updateMnemonicIndex();
        if (old == null || !old.equals(title)) {
            firePropertyChange("indexForTitle", -1, index);
        }
        revalidate();
        repaint();
    }

    public Icon getIconAt(final int index) {
        return pages.elementAt(index).icon;
    }

    public void setIconAt(final int index, final Icon icon) {
        final PageTab page = pages.elementAt(index);
        if (page.icon != icon) {
            page.icon = icon;
            revalidate();
            repaint();
        }
    }

    public Icon getDisabledIconAt(final int index) {
        final PageTab page = pages.elementAt(index);
        return page.disabledIcon != null ? page.disabledIcon : page.icon;
    }

    public void setDisabledIconAt(final int index, final Icon icon) {
        pages.elementAt(index).disabledIcon = icon;
        repaint();
    }

    public String getToolTipTextAt(final int index) {
        return pages.elementAt(index).tip;
    }

    public void setToolTipTextAt(final int index, final String tip) {
        pages.elementAt(index).tip = tip;
    }

    /**
     * The page's own background, else the pane's.
     */
    public Color getBackgroundAt(final int index) {
        final Color c = pages.elementAt(index).background;
        return c != null ? c : getBackground();
    }

    public void setBackgroundAt(final int index, final Color background) {
        pages.elementAt(index).background = background;
        repaint();
    }

    /**
     * The page's own foreground, else the pane's.
     */
    public Color getForegroundAt(final int index) {
        final Color c = pages.elementAt(index).foreground;
        return c != null ? c : getForeground();
    }

    public void setForegroundAt(final int index, final Color foreground) {
        pages.elementAt(index).foreground = foreground;
        repaint();
    }

    public boolean isEnabledAt(final int index) {
        return pages.elementAt(index).enabled;
    }

    public void setEnabledAt(final int index, final boolean enabled) {
        pages.elementAt(index).enabled = enabled;
        repaint();
    }

    public Component getComponentAt(final int index) {
        return pages.elementAt(index).component;
    }

    public Component getTabComponent(final int index) {
        return getComponentAt(index);
    }

    /**
     * Puts component in the page at index in place of its current one.
     */
    public void setComponentAt(final int index, final Component component) {
        final PageTab page = pages.elementAt(index);
        if (component == page.component) {
            return;
        }
        if (page.component != null) {
            removeChild(page.component);
        }
        page.component = component;
        if (component != null) {
            component.setVisible(getSelectedIndex() == index);
            addImpl(component, null, -1);
        }
        revalidate();
        repaint();
    }

    public int getMnemonicAt(final int index) {
        return pages.elementAt(index).mnemonic;
    }

    public void setMnemonicAt(final int index, final int mnemonic) {
        final PageTab page = pages.elementAt(index);
        page.mnemonic = mnemonic;
        page.updateMnemonicIndex();
        firePropertyChange("mnemonicAt", null, null);
        repaint();
    }

    public int getDisplayedMnemonicIndexAt(final int index) {
        return pages.elementAt(index).mnemonicIndex;
    }

    public void setDisplayedMnemonicIndexAt(final int index, final int mnemonicIndex) {
        final PageTab page = pages.elementAt(index);
        final String title = page.title;
        if (mnemonicIndex != -1 && (title == null || mnemonicIndex >= title.length())) {
            throw new IllegalArgumentException("Invalid mnemonic index: " + mnemonicIndex);
        }
        page.mnemonicIndex = mnemonicIndex;
        repaint();
    }

    public int indexOfTab(final String title) {
        for (int i = 0; i < getTabCount(); i++) {
            if (getTitleAt(i).equals(title == null ? "" : title)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfComponent(final Component component) {
        for (int i = 0; i < getTabCount(); i++) {
            final Component c = getComponentAt(i);
            if ((c != null && c.equals(component)) || (c == null && c == component)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the tab at a point in this pane's coordinates, or -1.
     */
    public int indexAtLocation(final int x, final int y) {
        final PageTabUI tabUI = getUI();
        return tabUI != null ? tabUI.tabForCoordinate(this, x, y) : -1;
    }

    public Rectangle getBoundsAt(final int index) {
        checkIndex(index);
        final PageTabUI tabUI = getUI();
        return tabUI != null ? tabUI.getTabBounds(this, index) : null;
    }

    /**
     * The tooltip of the tab under the pointer, else the pane's own.
     */
    @Override
    public String getToolTipText(final MouseEvent event) {
        final PageTabUI tabUI = getUI();
        if (tabUI != null) {
            final java.awt.Point p = javax.swing.SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
            final int index = tabUI.tabForCoordinate(this, p.x, p.y);
            if (index != -1) {
                return pages.elementAt(index).tip;
            }
        }
        return super.getToolTipText(event);
    }

    private void checkIndex(final int index) {
        if (index < 0 || index >= pages.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Tab count: " + pages.size());
        }
    }
}
