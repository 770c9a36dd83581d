package CVS.charts.settings;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * ActionMenuBar provides an ActionCommand Menu which toggles
 * the text on the menu title depending on the selected item.
 */
class ActionMenuBar extends JMenuBar {
    JMenu menu;
    // cached dimension containing the size the bar should be
    private Dimension preferredSize;
    // reference to most recently selected item
    JMenuItem selectedItem;
    StringActionListener commandListener;
    char mnemonic;
    private boolean closed;

    // true if the tooltip text on the check menu needs to track the selection.
    boolean showTooltips = false;
    // reference to this menu bar's listener
    private MenuActionListener menuListener;

    /**
     * Creates a new menu bar whose title shows the first item.
     */
    public ActionMenuBar(JMenuItem[] items, char mnemonic) {
        // items must be non-empty, because the first item supplies the initial selection, title
        // and command.
        this.mnemonic = mnemonic;

        selectedItem = items[0];

        String text = items[0].getText();

        String command = items[0].getActionCommand();
        menu = new ArrowMenu(text);

        menu.setActionCommand(command);

        for (int i = 0; i < items.length; i++) {
            // add in a separator for an empty menu item
            if (items[i] instanceof EmptyMenuItem) {
                menu.addSeparator();
            }
            menu.add(items[i]);
        }


        menuListener = new MenuActionListener(this);

        // Attaches one shared listener to every leaf item, including items inside nested submenus;
        // the submenus themselves get no listener.
        addListenerRecursive(menu, menuListener);


        add(menu);
    }

    /**
     * Set the font for the menu
     *
     * @param font
     */
    public void setMenuFont(Font font) {
        menu.setFont(font);
    }

    /**
     * Set the tooltips enabled true to enable; false otherwise.
     *
     * @param enable
     *            true to enable
     */
    public void setTooltipsEnabled(boolean enable) {
        // Disabling does not clear a tooltip that is already set; it only stops later updates.
        if (enable) {
            menu.setToolTipText(menu.getText());
        }
        showTooltips = enable;
    }

    /**
     * Close the menu bar and prepare resources for GC.
     */
    public void close() {
        // Repeated calls do nothing after the first.
        if (closed) {
            return;
        }

        closed = true;
        remove(menu);

        // Must run before menuListener is nulled, because removal needs the same instance that was
        // added.
        removeListenerRecursive(menu, menuListener);

        // Makes the listener eligible for GC
        menuListener = null;
    }


    /**
     * Adds the listener to the specified menu items if
     * the menuItem passed in is actually a sub menu.
     * If the item is a menu, recursively adds the listener
     * to the menu items of the passed in subMenu.
     *
     * @param menuItem the menuItem or menu to which to
     * add the listener.
     * @param listener the listener to add.
     */
    private void addListenerRecursive(JMenuItem menuItem, ActionListener listener) {
        // getItem returns null for separators, so null entries are skipped instead of recursed
        // into.
        if (menuItem instanceof JMenu subMenu) {
            int count = subMenu.getItemCount();
            for (int i = 0; i < count; i++) {
                JMenuItem item = subMenu.getItem(i);
                addListenerRecursive(item, listener);
            }
        } else {
            if (menuItem != null) {
                menuItem.addActionListener(listener);
            }
        }
    }

    private void removeListenerRecursive(JMenuItem menuItem, ActionListener listener) {
        if (menuItem instanceof JMenu subMenu) {
            int count = subMenu.getItemCount();
            for (int i = 0; i < count; i++) {
                JMenuItem item = subMenu.getItem(i);
                removeListenerRecursive(item, listener);
            }
        } else {
            if (menuItem != null) {
                menuItem.removeActionListener(listener);
            }
        }
    }

    /**
     * Set the command listener which will receive the update command.
     *
     * @param listener the listener
     */
    protected void setCommandListener(StringActionListener listener) {
        commandListener = listener;
    }

    /**
     * Set the mnemonic character used when creating this menu bar.
     *
     * @param mnemonic
     *            the mnemonic character
     */
    protected void setMnemonic(char mnemonic) {
        // An unchanged mnemonic is a no-op.
        if (this.mnemonic == mnemonic) {
            return;
        }

        if (selectedItem != null && selectedItem instanceof ItemLabeler) {
            // The labeler receives both the old and the new mnemonic, so the field is updated only
            // afterwards.
            setCommand(((ItemLabeler) selectedItem).resolveCommandLabel(menu.getText(), this.mnemonic, mnemonic));
        }

        this.mnemonic = mnemonic;
    }

    public String getSelectedCommand() {
        return menu.getActionCommand();
    }

    /**
     * Set the action command and its label.
     *
     * @param command   the value of the action command
     */
    public void setCommand(String command) {
        // When no item has this command, the command string itself becomes the title.
        setCommandAndText(command, findText(command));
    }

    /**
     * Set the action command and the text fields
     *
     * @param command the value of the action command
     * @param text the text label for the item
     */
    public void setCommandAndText(String command, String text) {
        if (text == null) {
            text = command;
        }
        menu.setActionCommand(command);
        menu.setText(text);

        if (showTooltips) {
            menu.setToolTipText(text);
        }

        // A matching item then overwrites the title, command and tooltip with its own values.
        JMenuItem select = findItem(command);

        if (select != null) {
            setItem(select);
        }
    }

    /**
     * Set the selected item in the menu.
     *
     * @param item  the item to be selected
     */
    public void setItem(JMenuItem item) {
        if (item == null) {
            return;
        }

        selectedItem = item;
        menu.setText(item.getText());
        menu.setActionCommand(item.getActionCommand());

        if (showTooltips) {
            menu.setToolTipText(item.getText());
        }
    }

    /**
     * Find the item in the menu bar by the given ActionCommand text.
     * @param actionCommand the value of the ActionCommand
     * @return the text of the item that have the given ActionCommand value
     */
    private String findText(String actionCommand) {
        if (actionCommand == null) {
            return null;
        }

        if (menu == null) {
            return null;
        }

        String text = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // separators have no menu item
            if (item != null && item.getActionCommand().equals(actionCommand)) {
                text = item.getText();
                break;
            }
        }
        return text;
    }

    /**
     * Set the preferred size for the menu bar.
     *
     * @param size
     *            the size
     */
    @Override
    public void setPreferredSize(Dimension size) {
        // The stored size is returned as is by getPreferredSize; passing null makes the next call
        // measure again.
        preferredSize = size;
    }

    /**
     * Enable or disable the menu.
     *
     * @param setEnabled
     *            true to enable; false to disable
     */
    @Override
    public void setEnabled(boolean setEnabled) {
        // Only the menu is enabled or disabled, not the bar.
        menu.setEnabled(setEnabled);
    }

    /**
     * Return the preferred size of the menu bar. This size is determined by the
     * widest and tallest item in the menu.
     *
     */
    @Override
    public Dimension getPreferredSize() {
        // The size is cached after the first measurement, so later item changes are not reflected
        // until setPreferredSize(null) is called.
        if (preferredSize != null) {
            return preferredSize;
        }


        // Width and height come from the widest and the tallest item independently; items of 80x18
        // and 60x22 give 80x22.
        Dimension size = measurePreferred(menu);

        // set the bounds w/minimum size.
        int minHeight = 20;
        size = new Dimension(size.width, Math.max(size.height, minHeight));
        // The menu title gets the same size as the bar.
        menu.setPreferredSize(size);

        preferredSize = size; //cache the size
        return preferredSize;
    }

    /**
     * Measure the preferred size for the menu.
     *
     * @param menu
     * @return the preferred dimension
     */
    private Dimension measurePreferred(JMenu menu) {
        Dimension pref = new Dimension(0, 0);

        int itemCount = menu.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            JMenuItem item = menu.getItem(i);

            Dimension size;

            if (item instanceof JMenu) {
                // A nested menu is sized by its own items, not by its title.
                size = measurePreferred((JMenu) item);
            } else {
                if (item != null) {
                    size = item.getPreferredSize();
                } else {
                    size = new Dimension(0, 0);
                }
            }

            pref.width = Math.max(pref.width, size.width);
            pref.height = Math.max(pref.height, size.height);
        }

        return pref;
    }

    /**
     * Find the given item based on the input string
     * @param findString the string value used to compare to the items in the menu
     * @return the menu item containing the find string, or null if no item was found containing the value
     */
    public JMenuItem findItem(String findString) {
        if (menu == null || findString == null) {
            return null;
        }

        // This local variable shadows the field, so a lookup never changes the selection.
        JMenuItem selectedItem = null;

        // look for the selected item that matches the selected text
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);

            // Only top-level items are searched, and the first match wins.
            if (item != null && item.getActionCommand().equals(findString)) {
                selectedItem = item;
                break; // stop when the item has been found
            }
        }

        return selectedItem;
    }
}
