/*
 * JList that keeps its own list of selected items, separate from Swing's selection model, and
 * tells ValueListeners, by list name, when that list is edited through its package-private
 * methods. Mouse input goes to a ListClickHandler, and the space key and context menu go to a
 * ListCommandHandler. selectIndex, selectAllItems, invertSelection and clearSelectedItems edit the
 * tracked list, repaint and notify. Programmatic setters such as selectValue and setSelectedItems
 * update the tracked list and Swing's selection without notifying. SelectionIndexTracker supplies
 * the anchor for shift ranges, and most operations quietly return unless the model is an
 * ObjectListModel.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class SelectableList extends JList {
    private ItemRenderer renderer;
    private ListClickHandler mouseHandler;
    private ListCommandHandler changeHandler;
    private SelectionIndexTracker selectionTracker;

    private String name;
    private boolean released;

    // Registered value listeners
    private ObjectList items;

    /**
     * Tracked selection, in the order items were added; the editing methods and the programmatic
     * setters change it, and isSelected reads it.
     */
    private ObjectList selected;
    private KeyboardManager dispatcher;

    /**
     * Built lazily on the first multi-select context menu request and kept until release.
     */
    private ContextMenu selectionMenu;

    public SelectableList(String p_name) {
        name = p_name;
        released = false;

        renderer = new ItemRenderer(this);
        setCellRenderer(renderer);

        items = new ObjectList(1);
        selected = new ObjectList(1);

        mouseHandler = new ListClickHandler(this);

        addMouseListener(mouseHandler);

        dispatcher = new KeyboardManager(this);

        changeHandler = new ListCommandHandler(this);

        dispatcher.addActionListener(changeHandler);

        // While the list has focus, space fires the "selection" action through the dispatcher to
        // changeHandler.
        KeyActionDescriptor selectionKey = new KeyActionDescriptor("selection", KeyEvent.VK_SPACE);
        dispatcher.registerAction(selectionKey, JComponent.WHEN_FOCUSED);

        selectionTracker = new SelectionIndexTracker(this);

        getSelectionModel().addListSelectionListener(selectionTracker);

        // Multi-select mode is read from the renderer, not from this Swing mode.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        renderer.prepare();
    }

    public boolean isReleased() {
        return (released);
    }

    /**
     * Runs once: it detaches the menu, selection tracker, key dispatcher and mouse handler before
     * releasing the selection and listener lists and the renderer; later calls return at once.
     */
    public void release() {
        if (released) {
            return;
        }

        released = true;

        if (selectionMenu != null) {
            selectionMenu.removeListener(changeHandler);
            selectionMenu.release();
            selectionMenu = null;
        }

        getSelectionModel().removeListSelectionListener(selectionTracker);
        selectionTracker = null;

        dispatcher.removeActionListener(changeHandler);
        changeHandler = null;
        dispatcher.release();

        removeMouseListener(mouseHandler);
        mouseHandler = null;

        selected.release();

        items.release();

        renderer.release();
    }

    public void addListener(ValueListener p_listener) {
        items.add(p_listener);
    }

    public void removeListener(ValueListener p_listener) {
        items.removeIdentity(p_listener);
    }

    /**
     * Calls each ValueListener with this list's name; a listener that throws is reported and the
     * others still run.
     */
    final void notifyListeners() {
        for (int i = 0; i < items.size(); i++) {
            ValueListener listener = (ValueListener) items.get(i);

            try {
                listener.onChange(name);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "notify listeners");
            }
        }
    }

    public boolean isMultiSelectMode() {
        return (renderer.isMultiSelect());
    }

    public void resetRenderer() {
        renderer.reset();
    }

    public void prepareRenderer() {
        renderer.prepare();
    }

    /**
     * Theme colours replace the JList defaults for selected cells.
     */
    @Override
    public Color getSelectionBackground() {
        return (ThemeColors.SELECTION_BG);
    }

    @Override
    public Color getSelectionForeground() {
        return (ThemeColors.TEXT_COLOR);
    }

    /**
     * Replaces the tracked selection with the model's own instance of the value, then selects and
     * scrolls to it in Swing, without notifying listeners. A model that is not an ObjectListModel
     * makes this a silent no-op; a value the model does not hold leaves null as the tracked
     * selection.
     */
    public void selectValue(Object p_value) {
        ObjectListModel model = null;

        try {
            model = (ObjectListModel) getModel();
        } catch (Throwable e) {
            return;
        }

        selected.clear();

        // Now add the selection
        Object item = model.resolveElement(p_value);

        selected.add(item);

        repaint();

        setSelectedValue(item, true);
    }

    public void setSelectedItems(ObjectListView p_items) {
        // Single mode takes only the first element, and a null view selects null.
        if (isMultiSelectMode() == false) {
            selectValue((p_items == null) ? null : p_items.first());
        } else {
            ObjectListModel model = null;

            try {
                model = (ObjectListModel) getModel();
            } catch (Throwable e) {
                return;
            }

            selected.clear();

            // Now add the selection
            for (int i = 0; i < p_items.size(); i++) {
                Object item = model.resolveElement(p_items.get(i));

                selected.add(item);
            }

            repaint();

            selectItems(selected.getView());
        }
    }

    public Object getSelectedItem() {
        return (selected.first());
    }

    public ObjectListView getSelectedItems() {
        // Works in both single-select and multiselect mode
        return (selected.getView());
    }

    /**
     * Tested against the tracked list, not Swing's selection model.
     */
    final boolean isSelected(Object p_value) {
        return (selected.indexOf(p_value) >= 0);
    }

    /**
     * Copies the java.util.List into a temporary ObjectList, selects those items, then releases
     * the copy; like selectItems, it leaves the tracked list unchanged.
     */
    public void selectList(List p_items) {
        ObjectList temp = new ObjectList(p_items.size());

        temp.addAll(p_items.iterator());

        selectItems(temp.getView());

        temp.release();
    }

    /**
     * Sets Swing's selection, not the tracked list, to the model rows holding the given items,
     * then scrolls both ends into view. Empty or null input, or a model that is not an
     * ObjectListModel, does nothing.
     */
    public void selectItems(ObjectListView p_items) {
        if ((p_items == null) || (p_items.size() <= 0)) {
            return;
        }

        IntList indices = new IntList(p_items.size());
        ObjectListModel model = null;

        try {
            model = (ObjectListModel) getModel();
        } catch (Throwable e) {
            return;
        }

        // Scans rows in order and stops once as many rows were found as items were given; for
        // example, items at rows 3 and 8 give indices 3 and 8.
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);

            if (item == null) {
                continue;
            }

            if (p_items.indexOf(item) >= 0) {
                // Found one
                indices.add(i);

                if (indices.size() == p_items.size()) {
                    // Found them all
                    break;
                }
            }
        }

        if (indices.size() > 0) {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int[] values = new int[indices.size()];

            // Now map it
            for (int i = 0; i < indices.size(); i++) {
                values[i] = indices.get(i);

                min = Math.min(min, values[i]);

                max = Math.max(max, values[i]);
            }

            setSelectedIndices(values);

            ensureIndexIsVisible(min);

            if (min != max) {
                ensureIndexIsVisible(max);
            }
        }

        indices.close();
    }

    /**
     * Does not notify ValueListeners, unlike clearSelectedItems.
     */
    @Override
    public void clearSelection() {
        // Also clears the tracked selection
        selected.clear();

        repaint();

        super.clearSelection();
    }

    /**
     * Scrolls so that the lowest and then the highest model row holding a tracked item are
     * visible; tracked items absent from the model are skipped.
     */
    public void scrollToSelected() {
        if (selected.size() == 0) {
            return;
        }

        ObjectListModel model = null;

        try {
            model = (ObjectListModel) getModel();
        } catch (Throwable e) {
            return;
        }

        int indexMin = Integer.MAX_VALUE;
        int indexMax = Integer.MIN_VALUE;

        for (int i = 0; i < selected.size(); i++) {
            int index = model.indexOf(selected.get(i));

            if (index < 0) {
                continue;
            }

            indexMin = Math.min(indexMin, index);
            indexMax = Math.max(indexMax, index);
        }

        ensureIndexIsVisible(indexMin);

        if (indexMin != indexMax) {
            ensureIndexIsVisible(indexMax);
        }
    }

    /**
     * Edits the tracked list for a click at p_index, then repaints and notifies. In single mode a
     * new item replaces the selection and the selected item is deselected. In multi mode plain
     * clicks toggle the item, while shift adds every row between the previous selection index and
     * p_index without removing any, and toggles when the two are the same. A null element at the
     * index changes nothing.
     */
    final void selectIndex(int p_index, boolean p_shift) {
        ListModel model = getModel();

        Object item = model.getElementAt(p_index);

        if (item == null) {
            return;
        }

        if (isMultiSelectMode()) {
            if (p_shift) {
                // The tracker's earlier index anchors the range; -1, meaning no earlier event, is
                // treated as row 0. Example: with anchor 2, a shift-click on row 5 adds rows 2 to
                // 5.
                int last = selectionTracker.getPreviousIndex();

                if (last < 0) {
                    last = 0;
                }

                if (last < p_index) {
                    // Selecting from top to bottom
                    for (int i = last; i <= p_index; i++) {
                        Object curr = getModel().getElementAt(i);

                        if (selected.indexOf(curr) < 0) {
                            selected.add(curr);
                        }
                    }
                } else if (last > p_index) {
                    // Selecting from bottom to top
                    for (int i = p_index; i <= last; i++) {
                        Object curr = getModel().getElementAt(i);

                        if (selected.indexOf(curr) < 0) {
                            selected.add(curr);
                        }
                    }
                } else {
                    // Just click on the item
                    if (selected.indexOf(item) < 0) {
                        // Not found, add it
                        selected.add(item);
                    } else {
                        // Found, toggle it
                        selected.removeIdentity(item);
                    }
                }
            } else {
                if (selected.indexOf(item) < 0) {
                    // Not found, add it
                    selected.add(item);
                } else {
                    // Found, toggle it
                    selected.removeIdentity(item);
                }
            }
        } else {
            if (selected.indexOf(item) < 0) {
                // Not found, add it
                selected.clear();

                selected.add(item);
            } else {
                // We already selected this, deselect it
                selected.removeIdentity(item);
            }
        }

        repaint();

        notifyListeners();
    }

    /**
     * Replaces the tracked list with every model element, in row order.
     */
    final void selectAllItems() {
        selected.clear();

        ListModel model = getModel();

        for (int i = 0; i < model.getSize(); i++) {
            selected.add(model.getElementAt(i));
        }

        repaint();

        notifyListeners();
    }

    /**
     * Keeps a copy of the old selection so each model element is tested against it; for example,
     * rows A, B and C with B selected end with A and C.
     */
    final void invertSelection() {
        ObjectList temp = new ObjectList(selected.size());

        temp.addAll(selected.getView());

        selected.clear();

        ListModel model = getModel();

        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);

            if (temp.indexOf(item) < 0) {
                selected.add(item);
            }
        }

        temp.release();

        repaint();

        notifyListeners();
    }

    /**
     * Empties the tracked list and, unlike clearSelection, notifies listeners; Swing's selection
     * model is not touched.
     */
    final void clearSelectedItems() {
        selected.clear();

        repaint();

        notifyListeners();
    }

    /**
     * Shown only in multi-select mode; the menu's three commands go to changeHandler, the same
     * handler as the space key.
     */
    final void showContextMenu(int p_x, int p_y) {
        if (isMultiSelectMode() == false) {
            return;
        }

        if (selectionMenu == null) {
            selectionMenu = new ContextMenu();

            selectionMenu.addItem("select_all", Messages.getMessage("General", "id_select_all"));
            selectionMenu.addItem("unselect_all", Messages.getMessage("General", "id_unselect_all"));
            selectionMenu.addItem("invert_selection", Messages.getMessage("General",
                    "id_invert_selection"));

            selectionMenu.addListener(changeHandler);
        }

        selectionMenu.show(this, p_x, p_y);
    }
}
