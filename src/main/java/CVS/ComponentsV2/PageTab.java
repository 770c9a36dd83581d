package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Component;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.Icon;

/**
 * One page of a PageTabbedPane: its title, icon, tooltip, colours, mnemonic and component. It is
 * also the page's accessible context, a page tab of the pane's page tab list.
 */
public class PageTab extends AccessibleContext implements Accessible {
    final PageTabbedPane parent;
    String title;
    Icon icon;
    Icon disabledIcon;
    String tip;
    Color background;
    Color foreground;
    boolean enabled = true;
    int mnemonic = -1;
    int mnemonicIndex = -1;
    Component component;

    PageTab(final PageTabbedPane parent, final String title, final Icon icon, final Component component, final String tip) {
        this.parent = parent;
        this.title = title;
        this.icon = icon;
        this.component = component;
        this.tip = tip;
        setAccessibleParent(parent);
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The first character of the title that equals the mnemonic, ignoring case, or -1.
     */
    void updateMnemonicIndex() {
        mnemonicIndex = -1;
        if (title != null && mnemonic > 0) {
            final String upper = title.toUpperCase(Locale.ENGLISH);
            mnemonicIndex = upper.indexOf(Character.toUpperCase((char) mnemonic));
        }
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        return this;
    }

    @Override
    public String getAccessibleName() {
        if (accessibleName != null) {
            return accessibleName;
        }
        return title;
    }

    @Override
    public String getAccessibleDescription() {
        if (accessibleDescription != null) {
            return accessibleDescription;
        }
        return tip;
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PAGE_TAB;
    }

    @Override
    public AccessibleStateSet getAccessibleStateSet() {
        final AccessibleStateSet states = new AccessibleStateSet();
        states.add(AccessibleState.SELECTABLE);
        if (enabled && parent.isEnabled()) {
            states.add(AccessibleState.ENABLED);
        }
        if (parent.isShowing()) {
            states.add(AccessibleState.SHOWING);
        }
        if (getAccessibleIndexInParent() == parent.getSelectedIndex()) {
            states.add(AccessibleState.SELECTED);
        }
        return states;
    }

    @Override
    public int getAccessibleIndexInParent() {
        return parent.pages.indexOf(this);
    }

    @Override
    public int getAccessibleChildrenCount() {
        return component instanceof Accessible ? 1 : 0;
    }

    @Override
    public Accessible getAccessibleChild(final int i) {
        return i == 0 && component instanceof Accessible ? (Accessible) component : null;
    }

    @Override
    public Locale getLocale() {
        return parent.getLocale();
    }
}
