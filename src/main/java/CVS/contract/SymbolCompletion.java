/*
 * Drives a symbol-completion popup under a text component. setFilter hands the filter string to
 * SymbolFilterScheduler, matchSymbols ranks products from ExchangesData, and setItems loads
 * results into the list model and shows a sized, positioned Popup. Key events on the list arrive
 * through PopupKeyHandler and are mapped to named actions that move the selection, select, refresh
 * or hide. The focus and mouse handlers share selectedIndex and the list. Hiding goes through
 * requestHide to the scheduler, while hidePopup closes the popup and notifies PopupListeners.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ProductConfig;
import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.text.JTextComponent;

public class SymbolCompletion
        extends LifecycleObject {
    private JTextComponent textComponent;
    private Popup popup;
    /**
     * Package-visible; PopupFocusHandler reads it to restore the selection. It is built once in
     * the constructor and wrapped in a new scroll pane on each show.
     */
    ActionValueList list;
    /**
     * Guards building the list, the model refresh and show in setItems, and the popup field in
     * hidePopup.
     */
    private Object lock;
    private ObjectList popupListeners;
    /**
     * Row the keyboard moves from; -1 means none. PopupFocusHandler clears it on focus loss and
     * reapplies it on focus gain, and every selection or hide resets it to -1.
     */
    int selectedIndex;
    boolean active;
    /**
     * Maps Integer key codes or control characters to action names, which the key handlers compare
     * as strings.
     */
    private Hashtable keyActions;

    private Alignment2 alignment;

    /**
     * Owns filtering; requestHide only calls its cancel.
     */
    private SymbolFilterScheduler filterController;

    private SymbolsListMouseAdapter mouseHandler;
    private PopupKeyHandler listKeyHandler;
    private PopupFocusHandler listFocusHandler;
    SymbolsListModel listModel;

    /**
     * Escape, Enter and the arrow keys are always mapped. Control and Shift are mapped only in
     * multi-interval mode, so in other modes they produce no action and are not consumed.
     */
    public SymbolCompletion(JTextComponent textComponent,
                             final int selectionMode,
                             final Alignment2 alignment) {
        super();
        this.textComponent = textComponent;
        this.alignment = alignment;

        active = false;
        selectedIndex = -1;
        popupListeners = new ObjectList(1);
        listKeyHandler = new PopupKeyHandler(this);
        mouseHandler = new SymbolsListMouseAdapter(this);
        listFocusHandler = new PopupFocusHandler(this);
        listModel = new SymbolsListModel(this);
        lock = new Object();

        popup = null;
        keyActions = new Hashtable();
        mapKey(KeyEvent.VK_ESCAPE, "Hide Popup");
        mapKey(KeyEvent.VK_ENTER, "Select Value");

        mapKey(KeyEvent.VK_UP, "Scroll Up");
        mapKey(KeyEvent.VK_DOWN, "Scroll Down");
        mapKey(KeyEvent.VK_RIGHT, "Update For Selected");

        if (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            mapKey(KeyEvent.VK_CONTROL, "Multiple Selection");
            mapKey(KeyEvent.VK_SHIFT, "Multiple Selection");
        }

        filterController = new SymbolFilterScheduler(this);

        // The list and its listeners are attached inside the lock, so code that takes the same
        // lock, such as setItems, sees a fully built list.
        synchronized (lock) {
            list = new ActionValueList("",
                                         alignment);
            Font font = FontFactory.getLanguageFont(ProductConfig.
                    getLanguage(),
                                                      FontStyle.STYLE_PLAIN);
            list.setFont(font);
            list.setSelectionMode(selectionMode);
            list.setModel(listModel);
            list.addKeyListener(listKeyHandler);
            list.addFocusListener(listFocusHandler);
            list.addMouseListener(mouseHandler);
            list.addMouseWheelListener(mouseHandler);

            list.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            list.setBackground(new Color(244, 244, 195));
        }
    }

    /**
     * Does nothing on a second call, because of isReleased2. The scheduler and model are released
     * before the list's listeners are detached and the list disposed. The handlers are then
     * dropped and the popup listener list released, with super.release last.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        filterController.dispose();
        listModel.release();
        list.removeKeyListener(listKeyHandler);
        list.removeFocusListener(listFocusHandler);
        list.removeMouseListener(mouseHandler);
        list.removeMouseWheelListener(mouseHandler);

        list.dispose();

        listKeyHandler = null;
        mouseHandler = null;
        listFocusHandler = null;

        popupListeners.release();

        super.release();
    }

    /**
     * Case-insensitive ranking over every product from ExchangesData, in three groups. First:
     * toString starts with the text. Second: otherwise, the short name starts with it. Third:
     * otherwise, the text appears later in toString. Each group is sorted on its own and appended
     * in that order, so products matching none of the three are left out.
     */
    final ObjectList matchSymbols(String str) {
        // An empty string matches at index 0 of every toString, so all products land in the first
        // group.
        str = str.toUpperCase();

        ObjectList starts = new ObjectList();
        ObjectList prefix = new ObjectList();
        ObjectList anywhere = new ObjectList();
        Iterator iter = ExchangesData.getInstance().iterateProducts();

        while (iter.hasNext()) {
            Security symbol = (Security) iter.next();
            String compareStr = symbol.toString().toUpperCase();
            int compareInt = compareStr.indexOf(str);

            if (compareInt == 0) {
                // starts with entered string
                starts.add(new ContractDisplay(symbol));
            } else if (symbol.getNameShort().toUpperCase().startsWith(str)) {
                // prefix matches
                prefix.add(new ContractDisplay(symbol));
            } else if (compareInt > 0) {
                // anywhere in the name
                anywhere.add(new ContractDisplay(symbol));
            }
        }
        Sorter.sort(starts);
        Sorter.sort(prefix);
        Sorter.sort(anywhere);

        // Sized exactly for the three groups, which are released once copied.
        ObjectList matches = new ObjectList(starts.size()
                                              + prefix.size() + anywhere.size());
        matches.addAll(starts.getView());
        matches.addAll(prefix.getView());
        matches.addAll(anywhere.getView());

        starts.release();
        prefix.release();
        anywhere.release();

        return matches;
    }

    /**
     * Only forwards the text to the scheduler.
     */
    public void setFilter(String filter) {
        filterController.applyFilter(filter);
    }

    /**
     * Clears the selection and model, loads the new items and shows the popup, all under the lock.
     * popupShown is fired after the lock is released, even when an empty list made showPopup
     * request a hide instead.
     */
    final void setItems(ObjectListView items) {
        synchronized (lock) {
            list.clearSelection();
            listModel.clear();
            listModel.setItems(items);
            showPopup();
        }
        firePopupShown();
    }

    /**
     * Sizes each cell to the widest item text, selects row 0, fits the height to the screen, and
     * places a new Popup below, above or beside the field. Any failure is reported rather than
     * thrown, so callers always continue.
     */
    private void showPopup() {
        try {
            // An empty model shows nothing; requestHide runs instead.
            if (listModel.getSize() == 0) {
                requestHide();
                return;
            }

            FontMetrics metrics = list.getFontMetrics(list.getFont());
            int width = 0;
            int height = 0;
            // Width is the widest item string; height is the font's line height, the same for
            // every row. Both get 2 pixels of padding.
            for (int i = 0; i < listModel.getSize(); i++) {
                int widthClient = metrics.stringWidth(String.valueOf(
                        listModel.getElementAt(i)));
                int heightClient = metrics.getHeight();
                width = Math.max(width, widthClient);
                height = Math.max(height, heightClient);
            }
            list.setFixedCellWidth(width + 2); // for space between right space border
            list.setFixedCellHeight(height + 2); //  for space between bottom border
            if (list.getModel().getSize() > 0) {
                selectedIndex = 0;
            } else {
                selectedIndex = -1;
            }
            list.setSelectedIndex(selectedIndex);

            // Calculate the rectangle to fill
            Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(
                    textComponent.getGraphicsConfiguration());
            int screenHeight = bounds.height;
            int screenWidth = bounds.width;

            // Row 0 exists because the model is non-empty, and all rows share the fixed height set
            // above.
            int cellHeight = list.getCellBounds(0, 0).height;
            // we try and show all the rows.
            int desiredHeight = cellHeight * listModel.getSize();

            // A field that is not on screen has no position to anchor to, so the popup is hidden
            // instead.
            if (!textComponent.isShowing()) {
                requestHide();
                return;
            }

            Dimension size = textComponent.getSize();
            // we are still going to leave some space for the textfield and
            // make sure that the list is not too big
            int listHeight = Math.min( (screenHeight - size.height) / 2,
                                      desiredHeight);
            // Example: usable height 1000, field height 20, row height 18 and 60 rows give a
            // desired height of 1080 but a cap of (1000-20)/2 = 490. The list is therefore 490
            // high and 25 pixels wider, to leave room for the vertical scrollbar.
            int listWidth = list.getPreferredSize().width;
            if (listHeight != desiredHeight) {
                listWidth += 25;
            }

            Point p = new Point();
            // Calculate the desired location for the popup;
            // fall back to the parent's location if the screen location is unavailable
            try {
                // getLocationOnScreen throws when the component is not showing. The fallback adds
                // the field's bounds to its parent's screen position, and leaves 0,0 when there is
                // no parent.
                p = textComponent.getLocationOnScreen();
            } catch (Throwable t) {
                Rectangle curBounds = textComponent.getBounds();
                Container curParent = textComponent.getParent();
                if (curParent != null) {
                    p = curParent.getLocationOnScreen();
                    p.x += curBounds.x;
                    p.y += curBounds.y;
                }
            }
            // Right alignment lines up the popup's right edge with the field's right edge.
            if (alignment == Alignment2.RIGHT) {
                p.x += size.width - listWidth;
            }

            // Placement order: below the field, then above it. When neither fits, the popup is
            // pulled up to end at the screen bottom and moved beside the field: to the right, else
            // to the left, else pinned against the right screen edge.
            if (p.y + size.height + listHeight < screenHeight) {
                p.y += size.height;
            } else if (p.y - listHeight > 0) {
                p.y -= listHeight;
            } else {
                if (p.y + listHeight > screenHeight) {
                    p.y = screenHeight - listHeight;
                }
                if (p.x + size.width + listWidth < screenWidth) {
                    p.x += size.width;
                } else if (p.x - listWidth > 0) {
                    p.x -= listWidth;
                } else {
                    p.x = screenWidth - listWidth;
                }
            }

            // now adjust the popup size accordingly

            // adjust vertical policy based on # items to
            // display
            int vPolicy = listHeight != desiredHeight ?
                          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
                          : JScrollPane.VERTICAL_SCROLLBAR_NEVER;

            // A new scroll pane wraps the list on every show. A vertical scrollbar is forced
            // exactly when the height was capped, matching the extra 25 pixels of width.
            JScrollPane sPane = new JScrollPane(list,
                    vPolicy,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            sPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            // Equal minimum, preferred and maximum sizes keep the popup at the computed size.
            Dimension d = new Dimension(listWidth, listHeight);
            sPane.setMinimumSize(d);
            sPane.setPreferredSize(d);
            sPane.setMaximumSize(d);

            PopupFactory factory = PopupFactory.getSharedInstance();
            // The field holds only the most recent popup, which hidePopup later hides.
            popup = factory.getPopup(textComponent, sPane,
                                     p.x,
                                     p.y
                                     );
           popup.show();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Does not hide the popup itself; it calls the scheduler's cancel.
     */
    public void requestHide() {
        filterController.cancel();
    }

    /**
     * Hides and clears the popup under the lock, then fires popupHidden outside it, and only if a
     * popup existed, so repeated calls notify listeners once.
     */
    final void hidePopup() {
        boolean hidden = false;
        synchronized (lock) {
            if (popup != null) {
                popup.hide();
                hidden = true;
                popup = null;
            }
        }
        if (hidden) {
            firePopupHidden();
        }
    }

    /**
     * FocusLossHandler compares focus targets against this component.
     */
    public Component getListComponent() {
        return list;
    }

    public void addPopupListener(PopupListener listener) {
        popupListeners.add(listener);
    }

    public void removePopupListener(PopupListener listener) {
        popupListeners.removeIdentity(listener);
    }

    /**
     * Each listener runs in its own try, so an Exception from one is reported and the rest are
     * still notified. The other fire methods follow the same pattern.
     */
    private void firePopupShown() {
        for (int i = 0; i < popupListeners.size(); i++) {
            PopupListener listener = (PopupListener)
                                     popupListeners.get(i);
            try {
                listener.popupShown();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                                     "Quotes / CVSSymbolsPopup - popupShown");
            }
        }
    }

    private void firePopupHidden() {
        for (int i = 0; i < popupListeners.size(); i++) {
            PopupListener listener = (PopupListener)
                                     popupListeners.get(i);
            try {
                listener.popupHidden();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                                     "Quotes / CVSSymbolsPopup - popupHidden");
            }
        }
    }

    final void fireSelectionPerformed() {
        for (int i = 0; i < popupListeners.size(); i++) {
            PopupListener listener = (PopupListener)
                                     popupListeners.get(i);
            try {
                listener.selectionPerformed();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                                     "Quotes / CVSSymbolsPopup - selectionPerformed");
            }
        }
    }

    private void fireUpdateForSelection() {
        for (int i = 0; i < popupListeners.size(); i++) {
            PopupListener listener = (PopupListener)
                                     popupListeners.get(i);
            try {
                listener.updateForSelection();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                                     "Quotes / CVSSymbolsPopup - updateForSelection");
            }
        }
    }

    /**
     * Reads the list's showing state rather than the popup field.
     */
    public boolean isPopupShowing() {
        return list.isShowing();
    }

    /**
     * Casts the selected value to ContractDisplay; returns null when nothing is selected.
     */
    public Security getSelectedSymbol() {
        ContractDisplay contractDisplay = (ContractDisplay)
                                               list.getSelectedValue();
        return contractDisplay == null ?
                null : contractDisplay.getContract();
    }

    /**
     * Returns null, not a partial list, if any selected value is not a ContractDisplay.
     */
    public ObjectList getSelectedSymbols() {
        List selected = list.getSelectedValuesList();
        ObjectList
                symbols = new ObjectList(selected.size());
        try {
            for (Iterator it = selected.iterator(); it.hasNext(); ) {
                ContractDisplay sp = (ContractDisplay) it.next();
                symbols.add(sp.getContract());
            }
        } catch (ClassCastException e) {
            symbols = null;
        }
        return symbols;
    }

    /**
     * A later mapping for the same key replaces the earlier one. The int is boxed to Integer,
     * matching the boxed lookups in getKeyAction.
     */
    public void mapKey(int key, String action) {
        keyActions.put(key, action);
    }

    /**
     * A control key char is looked up first, then the key code. Arrow keys have no key char
     * (CHAR_UNDEFINED), so they resolve by code. Enter and Escape resolve either way, since '\n'
     * is 10 like VK_ENTER and ESC is 27 like VK_ESCAPE.
     */
    private String getKeyAction(KeyEvent e) {
        char keyChar = e.getKeyChar();
        String result = null;
        if (Character.isISOControl(keyChar)) {
            result = (String) keyActions.get( (int) keyChar);
        }
        if (result == null) {
            int keyCode = e.getKeyCode();
            result = (String) keyActions.get(keyCode);
        }
        return result;
    }

    /**
     * Anchor and end of the keyboard multi-selection; -1 when no range is active. They persist
     * across presses while the modifier stays held.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;

    /**
     * Unmapped keys are left untouched for other listeners; mapped keys are consumed before the
     * action runs. Navigation wraps in single mode and clamps in multi mode. Example: with five
     * rows at index 0, plain Up gives index 4, while with the modifier held it stays at 0.
     */
    public void handleKeyPressed(KeyEvent e) {
        String action = getKeyAction(e);
        if (action == null) {
            return;
        }
        e.consume();
        // True only when the modifier value is exactly 1; any other combination counts as single
        // selection.
        boolean multipleSelection = e.getModifiers() == 1;

        // On Mac, Enter selects on key press; other platforms select on release in
        // handleKeyReleased.
        if (OperatingSystem.detect() == OperatingSystem.MAC &&
            action.equals("Select Value")) {
            // The hide is requested before listeners hear of the selection, and the index is
            // cleared afterwards.
            requestHide();
            fireSelectionPerformed();
            selectedIndex = -1;
        } else if (action.equals("Scroll Up")) {

            // set start of multiselection range
            if (multipleSelection) {
                if (rangeStart < 0) {
                    // The anchor is taken from the row before the move. Example: from index 2, two
                    // modified Down presses select rows 2 to 3 and then 2 to 4.
                    rangeStart = selectedIndex;
                }
            } else {
                rangeStart = -1;
            }

            // decrement index selected
            selectedIndex--;

            // check for overflow
            if (selectedIndex < 0) {
                // If multi-selection, go to first item
                // else go to end of list
                selectedIndex = multipleSelection ? 0 : listModel.getSize() -
                        1;
            }

            // update end of multiselection range
            if (multipleSelection) {
                // Covers an index of -1 before the move, so the anchor becomes the first row
                // reached.
                if (rangeStart < 0) {
                    rangeStart = selectedIndex;
                }
                rangeEnd = selectedIndex;
            } else {
                // Any unmodified press drops the range, so the next modified press starts a new
                // anchor.
                rangeStart = -1;
                rangeEnd = -1;
            }

            // check for simple or multi-item selection
            if (rangeStart >= 0 && rangeEnd >= 0) {
                list.setSelectionInterval(rangeStart, rangeEnd);
            } else {
                list.setSelectedIndex(selectedIndex);
            }
            // Scrolls so the row moved to is visible, whether one row or a range is selected.
            list.ensureIndexIsVisible(selectedIndex);
        } else if (action.equals("Scroll Down")) {
            // set start of multiselection range
            if (multipleSelection) {
                if (rangeStart < 0) {
                    rangeStart = selectedIndex;
                }
            } else {
                rangeStart = -1;
            }

            // increment index selected
            selectedIndex++;

            // check for overflow
            if (selectedIndex >= listModel.getSize()) {
                // if multi-selection, go to end of list
                // else go to beginning of list
                selectedIndex = multipleSelection ? listModel.getSize() - 1 :
                        0;
            }

            // update end of multiselection range
            if (multipleSelection) {
                if (rangeStart < 0) {
                    rangeStart = selectedIndex;
                }
                rangeEnd = selectedIndex;
            } else {
                rangeStart = -1;
                rangeEnd = -1;
            }

            // check for simple or multi-item selection
            if (rangeStart >= 0 && rangeEnd >= 0) {
                list.setSelectionInterval(rangeStart, rangeEnd);
            } else {
                list.setSelectedIndex(selectedIndex);
            }
            list.ensureIndexIsVisible(selectedIndex);
        } else if (action.equals("Update For Selected")) {
            // Listeners get updateForSelection before the hide is requested.
            fireUpdateForSelection();
            requestHide();
        }
    }

    /**
     * Only consumes mapped keys, so key-typed events for them stop for any later listener that
     * checks isConsumed.
     */
    public void handleKeyTyped(KeyEvent e) {
        String action = getKeyAction(e);
        if (action == null) {
            return;
        }
        e.consume();
    }

    /**
     * Hide, and select on non-Mac platforms, reset the index to -1. The arrow keys and modifiers
     * do nothing here, having acted on press. Any other mapped action, including Select Value on
     * Mac, re-applies the field's current text as the filter.
     */
    public void handleKeyReleased(KeyEvent e) {
        String action = getKeyAction(e);
        if (action == null) {
            return;
        }
        e.consume();
        if (action.equals("Hide Popup")) {
            requestHide();
            selectedIndex = -1;
        } else if (OperatingSystem.detect() != OperatingSystem.MAC &&
                   action.equals("Select Value")) {
            requestHide();
            fireSelectionPerformed();
            selectedIndex = -1;
        } else if (action.equals("Scroll Up") ||
                   action.equals("Scroll Down") ||
                   action.equals("Update For Selected") ||
                   action.equals("Multiple Selection")) {
        } else {
            setFilter(textComponent.getText());
        }
    }

    public boolean isActive() {
        return active;
    }

}
