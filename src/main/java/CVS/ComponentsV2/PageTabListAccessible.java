/*
 * Exposes a PageTabbedPane to accessibility tools as a page tab list whose children are its pages
 * and whose selection is its one selected tab, whatever index is asked for. The constructor
 * registers it on the pane's selection model, and each model change is announced as an
 * AccessibleSelection property change carrying the event source. The name is the set accessible
 * name, else the pane's AccessibleName client property, else the selected page's name, else the
 * inherited default. Selection changes only through addAccessibleSelection; removing, clearing and
 * selecting all do nothing.
 */
package CVS.ComponentsV2;

import java.awt.Point;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageTabListAccessible extends JComponent.AccessibleJComponent implements AccessibleSelection, ChangeListener {
    final PageTabbedPane tabs;

    @Override
    public String getAccessibleName() {
        if (accessibleName != null) {
            return accessibleName;
        }
        final String s = (String) tabs.getClientProperty("AccessibleName");
        if (s != null) {
            return s;
        }
        final int n = tabs.getSelectedIndex();
        if (n >= 0) {
            return tabs.pages.elementAt(n).getAccessibleName();
        }
        return super.getAccessibleName();
    }

    public PageTabListAccessible(final PageTabbedPane pageTabbedPane) {
        // The qualified super call binds this inner AccessibleJComponent to the pane as its
        // enclosing instance.
        pageTabbedPane.super();
        this.tabs = pageTabbedPane;
        pageTabbedPane.selectionModel.addChangeListener(this);
    }

    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        firePropertyChange("AccessibleSelection", null, changeEvent.getSource());
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PAGE_TAB_LIST;
    }

    @Override
    public int getAccessibleChildrenCount() {
        return tabs.getTabCount();
    }

    @Override
    public Accessible getAccessibleChild(int n) {
        if (n < 0 || n >= tabs.getTabCount()) {
            return null;
        }
        return (Accessible) tabs.pages.elementAt(n);
    }

    @Override
    public AccessibleSelection getAccessibleSelection() {
        return this;
    }

    @Override
    public Accessible getAccessibleAt(final Point point) {
        // When the point is off every tab, the selected tab is used; with none selected, -1 makes
        // getAccessibleChild return null.
        int tabAt = tabs.getUI().tabForCoordinate(tabs, point.x, point.y);
        if (tabAt == -1) {
            tabAt = tabs.getSelectedIndex();
        }
        return getAccessibleChild(tabAt);
    }

    @Override
    public int getAccessibleSelectionCount() {
        return 1;
    }

    @Override
    public Accessible getAccessibleSelection(final int n) {
        final int n2 = tabs.getSelectedIndex();
        if (n2 == -1) {
            return null;
        }
        return (Accessible) tabs.pages.elementAt(n2);
    }

    @Override
    public boolean isAccessibleChildSelected(final int n) {
        return n == tabs.getSelectedIndex();
    }

    @Override
    public void addAccessibleSelection(final int n) {
        tabs.selectTab(n);
    }

    @Override
    public void removeAccessibleSelection(final int n) {
    }

    @Override
    public void clearAccessibleSelection() {
    }

    @Override
    public void selectAllAccessibleSelection() {
    }
}
