/*
 * Holds one category of shortcut items with its header button, its selection and an optional text
 * filter. Access to the item list is synchronised on that list; adding or updating an item
 * reapplies the filter, and getFilteredView returns either every item or the filtered subset.
 * Selection goes through a SelectionStore only when the category was built as visible, otherwise
 * items mark themselves and getSelectedItem returns null. Expanding or collapsing enables or
 * disables each item and then tells each ToggleListener, unless events are switched off.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.toolbar.HoverBorderButton;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.LinkedList;

import javax.swing.ImageIcon;

public class ShortcutCategory {

    private String name;
    private ImageIcon icon;
    private String category;
    /**
     * Decides at construction whether a SelectionStore exists, and is passed to each new item.
     */
    private boolean visible;
    private ObjectList items;
    /**
     * Items matching the filter; null while no filter is active.
     */
    private ObjectList filteredItems;
    private HoverBorderButton button;
    private byte state;
    private boolean enabled;
    private ListItem selectedItem;
    /**
     * Whether the header button shows the category label; setLabel only updates the button while
     * it is true.
     */
    private boolean visibleFlag;
    private boolean iconVisible;
    private LinkedList listeners;
    private boolean expanded;
    private String filterText;
    private SelectionStore popupManager;
    private boolean eventsEnabled = true;
    private boolean textShown = true;

    public ShortcutCategory(String name, ImageIcon icon, String category, String tip, boolean visible) {
        this.name = name;
        this.icon = icon;
        this.category = category;
        this.visible = visible;
        this.enabled = true;
        items = new ObjectList();
        button = new HoverBorderButton(name, icon, category);
        button.setToolTipText(tip);
        if (visible) {
            popupManager = new SelectionStore();
        } else {
            popupManager = null;
        }
        selectedItem = null;
        this.visibleFlag = true;
        this.iconVisible = false;
        setState((byte) 0);
        listeners = new LinkedList();
        expanded = true;
        filterText = "";
    }

    /**
     * Disposes the header button and refreshes each item before releasing the list.
     */
    public void clearItems() {
        button.dispose();
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = (ListItem) items.get(i);
                item.refresh();
            }
        }
        items.release();
    }

    public String getName() {
        return this.name;
    }

    /**
     * The new item's hover flag follows the category's enabled flag, and the filter is reapplied
     * so a matching item enters the filtered view.
     */
    public void addItem(String key, ImageIcon icon, ImageIcon mask,
            String name, String tip, Component context) {
        ListItem li = new ListItem(key, this.name, icon, mask, name,
                tip, visible, context);
        li.setHovered(enabled);
        li.setTextShown(textShown);
        items.add(li);
        applyFilter();
    }

    /**
     * Replaces the item with the key by one built from the new icons, label and tip, in the same
     * place and keeping its selection; an unknown key adds the item at the end.
     */
    public void update(String key, ImageIcon icon, ImageIcon mask,
            String name, String tip, Component context) {
        ListItem li = new ListItem(key, this.name, icon, mask, name,
                tip, visible, context);
        li.setHovered(enabled);
        li.setTextShown(textShown);
        synchronized (items) {
            ListItem old = findItem(key);
            if (old == null) {
                items.add(li);
                applyFilter();
                return;
            }
            // Puts the new item at the old one's index; the old one is refreshed only after it has
            // left the list.
            items.set(li, items.indexOf(old));
            old.refresh();
            applyFilter();
            if (old == selectedItem) {
                setSelectedItem(li);
                if (popupManager != null) {
                    popupManager.setSelected(li);
                }
            }
        }
    }

    /**
     * Shows or hides the text of every item of the category, and of the items added later.
     */
    public void setShortcutsTextShown(boolean shown) {
        this.textShown = shown;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ((ListItem) items.get(i)).setTextShown(shown);
            }
        }
    }

    /**
     * Drops the selection, refreshes every item and empties the item list; the filter text stays
     * as it is.
     */
    public void clearFilter() {
        selectedItem = null;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = (ListItem) items.get(i);
                item.refresh();
            }
        }
        items.clear();
    }

    public ObjectListView getItemsView() {
        return items.getView();
    }

    public HoverBorderButton getButton() {
        return this.button;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public byte getState() {
        return this.state;
    }

    /**
     * Passed to each item as its hover flag, the same flag new items receive.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = (ListItem) items.get(i);
                item.setHovered(this.enabled);
            }
        }
    }

    /**
     * Null when the category was built with visible false.
     */
    public SelectionHolder getPopup() {
        return popupManager;
    }

    /**
     * Moves the selected mark from the previous item to li, which must not be null.
     */
    private void setSelectedItem(ListItem li) {
        if (this.selectedItem != null) {
            this.selectedItem.setSelected(false);
        }
        li.setSelected(true);
        this.selectedItem = li;
    }

    final ListItem getCurrentItem() {
        return selectedItem;
    }

    /**
     * Unmarks any previous item first, so an unknown key leaves nothing selected. With a store the
     * mark goes through SelectionStore.setSelected, otherwise through the item itself; any
     * throwable is printed and swallowed.
     */
    public void selectItem(String key) {
        try {
            if (this.selectedItem != null) {
                this.selectedItem.setSelected(false);
            }
            ListItem li = findItem(key);
            this.selectedItem = li;
            if (li != null) {
                if (this.popupManager != null) {
                    this.popupManager.setSelected(li);
                } else {
                    li.setSelected(true);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the store rather than selectedItem, so it is null when there is no store or it holds
     * nothing.
     */
    public String getSelectedName() {
        if (this.popupManager != null && this.popupManager.getSelected() != null) {
            return this.popupManager.getSelected().getKey();
        }
        return null;
    }

    public ListItem getSelectedItem() {
        if (this.popupManager == null) {
            return null;
        }
        return this.popupManager.getSelected();
    }

    /**
     * Linear scan returning the first item whose key equals key; a null key matches nothing.
     */
    public ListItem findItem(String key) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = (ListItem) items.get(i);
                if (item.getKey().equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    public void setLabelVisible(boolean visible) {
        this.visibleFlag = visible;
        if (visible) {
            button.setLabel(this.category);
        } else {
            button.setLabel((String) null);
        }
    }

    /**
     * Renames the category; the button shows the new label while labels are visible.
     */
    public void setLabel(String label) {
        this.category = label;
        if (visibleFlag) {
            button.setLabel(label);
        }
    }

    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
        if (visible) {
            button.setIcon(icon);
        } else {
            button.setIcon((ImageIcon) null);
        }
    }

    /**
     * Ignores a repeated value; otherwise enables or disables each item before notifying
     * listeners.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        fireVisibilityChanged(expanded);
        fireExpandedChanged(expanded);
    }

    /**
     * While off, expanding or collapsing the category tells no listener.
     */
    public void setEventsEnabled(boolean enabled) {
        this.eventsEnabled = enabled;
    }

    /**
     * An exception from one listener is reported and the remaining listeners still run.
     */
    private void fireExpandedChanged(boolean state) {
        if (!eventsEnabled) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ToggleListener l = (ToggleListener) listeners.get(i);
            try {
                l.toggled(state);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "ComponentsV2/ShortcutsBar/Category - categoryStateChanged");
            }
        }
    }

    public void addListener(ToggleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ToggleListener listener) {
        listeners.remove(listener);
    }

    private void fireVisibilityChanged(boolean state) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ListItem li = (ListItem) items.get(i);
                li.setEnabled(state);
            }
        }
    }

    public String getFilter() {
        return filterText;
    }

    /**
     * Null counts as empty, and an unchanged value skips refiltering.
     */
    public void setFilter(String value) {
        if (value == null) {
            value = "";
        }
        if (value.equals(this.filterText)) {
            return;
        }
        this.filterText = value;
        applyFilter();
    }

    public ObjectListView getFilteredView() {
        synchronized (items) {
            return (filteredItems == null ? items.getView() : filteredItems.getView());
        }
    }

    /**
     * Matching is case-insensitive on the trimmed filter, so a blank filter discards the filtered
     * list and every item shows. The second pass skips items already added; with filter "co",
     * labels Copy, Decode and Color come out as Copy, Color, Decode. Errors are reported, not
     * thrown.
     */
    private void applyFilter() {
        try {
            synchronized (items) {
                String filterText2 = this.filterText.trim().toLowerCase();
                if (filterText2.isEmpty()) {
                    if (filteredItems != null) {
                        filteredItems.release();
                        filteredItems = null;
                    }
                    return;
                }
                if (filteredItems == null) {
                    filteredItems = new ObjectList();
                } else {
                    filteredItems.clear();
                }
                // items whose label starts with the filter come first, then those only containing it
                for (int i = 0; i < items.size(); i++) {
                    ListItem item = (ListItem) items.get(i);
                    String text2 = item.getLabel().toLowerCase();
                    if (text2.startsWith(filterText2)) {
                        filteredItems.add(item);
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    ListItem item = (ListItem) items.get(i);
                    String text2 = item.getLabel().toLowerCase();
                    if (text2.contains(filterText2)) {
                        if (filteredItems.indexOf(item) < 0) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "Shortcuts - category - update filtered items");
        }
    }
}
