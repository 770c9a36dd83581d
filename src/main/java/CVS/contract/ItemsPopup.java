/*
 * Shows a filtered list of items in a Swing popup below, above or beside a text field, with two
 * buttons that either commit the selection or ask for an update for it. onTextChanged stores the
 * typed text and hands it to the update scheduler, while showItems refills the list model, lays
 * out and shows the popup and tells state listeners. Key, mouse, focus and button handlers call
 * back into this class, which keeps anchor and lead indices across those events and reports show,
 * hide, commit and update to registered listeners. Subclasses supply the comparator, the text
 * tests and the item search, and release detaches every handler and widget.
 */
package CVS.contract;

import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

abstract class ItemsPopup extends CVS.LifecycleObject {

    private String name;

    private ProductCategory owner;

    private JTextComponent textComponent;

    private Popup popup;

    private CVS.ComponentsV2.buttons.IconButton updateButton;

    private CVS.ComponentsV2.buttons.IconButton selectButton;

    private CVS.ComponentsV2.ActionValueList list;

    /**
     * Guards the list setup in the constructor, the model refill and layout in showItems, and the
     * popup handle in closePopup.
     */
    private Object lock;

    private PopupSelectionMode selectionMode;

    /**
     * Remembered selection range, with -1 meaning none; scrolling, saveSelection and layoutPopup
     * set it, and restoreSelection re-applies it only when both ends are at least 0.
     */
    private int anchorIndex = -1;

    private int leadIndex = -1;

    /**
     * Toggled by suppressSelection and resumeSelection and only read through isSuppressed.
     */
    private boolean suppressed;

    /**
     * Maps boxed key codes to action strings; getKeyAction returns null for an unbound key, and
     * every key handler then ignores the event.
     */
    private Hashtable keyActions;

    private CVS.ComponentsV2.Alignment2 position;

    /**
     * Latest text given to onTextChanged; null reads as empty in getCurrentText.
     */
    private volatile String currentText;

    /**
     * Text that the shown items belong to, set in showItems; compared with currentText to decide
     * whether the list selection still applies.
     */
    private volatile String committedText;

    private CVS.collections.ObjectList listeners;

    /**
     * Attached on the first showItems and removed in closePopup, so at most one instance is
     * registered on the text field at a time.
     */
    private PopupAncestorListener2 ancestorListener;

    private PopupUpdateScheduler updater;

    private PopupListModel model;

    private PopupListMouseHandler mouseHandler;

    private PopupKeyListener2 keyHandler;

    private PopupFocusListener2 focusHandler;

    private PopupButtonHandler buttonHandler;

    ItemsPopupLoader callback;

    /**
     * Cell sizes were fixed from the old font in layoutPopup, so they change only on the next
     * layout; failures are reported rather than thrown, and a null list makes this a no-op.
     */
    public void updateFont(Font font) {
        if(list == null)
            return;
        try {
            list.setFont(font);
            if (list.getCellRenderer() instanceof JComponent)
                ((JComponent) list.getCellRenderer()).setFont(font);
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "ItemsPopup - update font");
        }
    }

    /**
     * createComparator and createCellRenderer are called from here, before any subclass field
     * initializers run, so their overrides must not depend on subclass fields.
     */
    public ItemsPopup(String name, ProductCategory owner, JTextComponent textComponent, PopupSelectionMode selectionMode, CVS.ComponentsV2.Alignment2 position) {
        CVS.util.ObjectComparator comparator;

        this.name = name;
        this.owner = owner;
        this.textComponent = textComponent;
        this.position = position;
        this.selectionMode = selectionMode;
        this.suppressed = false;

        listeners = new CVS.collections.ObjectList(1);
        keyHandler = new PopupKeyListener2(this);
        mouseHandler = new PopupListMouseHandler(this);
        focusHandler = new PopupFocusListener2(this);
        buttonHandler = new PopupButtonHandler(this);
        comparator = createComparator();
        // The model is built with that comparator, so createComparator has to run first.
        model = new PopupListModel(this, comparator);

        lock = new Object();
        popup = null;

        // The button names match the action strings bound to Enter and Right and tested in
        // onButtonAction; renaming one side breaks the match.
        updateButton = new CVS.ComponentsV2.buttons.IconButton("Update For Selected", CVS.IconLoader.loadIcon(">"));
        updateButton.setSize(25, 25);
        updateButton.setToolTipText(CVS.i18n.Messages.getMessage("General", "Next"));
        updateButton.addCommandListener(buttonHandler);

        selectButton = new CVS.ComponentsV2.buttons.IconButton("Select Value", CVS.IconLoader.loadIcon("w"));
        selectButton.setSize(25, 25);
        selectButton.setToolTipText(CVS.i18n.Messages.getMessage("General", "Submit"));
        selectButton.addCommandListener(buttonHandler);

        keyActions = new Hashtable();
        bindKey(KeyEvent.VK_ESCAPE, "Hide Popup");
        bindKey(KeyEvent.VK_ENTER, "Select Value");
        bindKey(KeyEvent.VK_UP, "Scroll Up");
        bindKey(KeyEvent.VK_DOWN, "Scroll Down");
        bindKey(KeyEvent.VK_RIGHT, "Update For Selected");
        // Control and Shift are bound only in multiple-interval mode; onKeyReleased consumes them
        // and does nothing more.
        if (selectionMode == PopupSelectionMode.MULTIPLE_INTERVAL_SELECTION) {
            bindKey(KeyEvent.VK_CONTROL, "Multiple Selection");
            bindKey(KeyEvent.VK_SHIFT, "Multiple Selection");
        }

        updater = new PopupUpdateScheduler(this);
        synchronized (lock) {
            list = new CVS.ComponentsV2.ActionValueList("", position);
            Font font = CVS.ComponentsV2.FontFactory.getFontByFamily(CVS.ComponentsV2.FontFamily.FAMILY_SANS_SERIF, 12.0f, CVS.ComponentsV2.FontStyle.STYLE_PLAIN);

            list.setFont(font);
            list.setCellRenderer(createCellRenderer(list));
            // Relies on the declaration order of PopupSelectionMode: ordinals 0, 1 and 2 map to
            // Swing's single, single-interval and multiple-interval modes, and any other ordinal
            // keeps the list's default.
            switch (selectionMode.ordinal()) {
                case 0:
                    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    break;

                case 1:
                    list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                    break;

                case 2:
                    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    break;
            }
            list.setModel(model);
            list.addKeyListener(keyHandler);
            list.addFocusListener(focusHandler);
            list.addMouseListener(mouseHandler);
            list.addMouseWheelListener(mouseHandler);
            list.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            list.setBackground(new Color(0xf4f4c3));
        }
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        // Closing first fires onReset to the state listeners while they are still registered; they
        // are released further down.
        closePopup();
        updater.dispose();
        model.release();
        list.removeKeyListener(keyHandler);
        list.removeFocusListener(focusHandler);
        list.removeMouseListener(mouseHandler);
        list.removeMouseWheelListener(mouseHandler);
        list.dispose();
        updateButton.removeCommandListener(buttonHandler);
        updateButton.dispose();
        selectButton.removeCommandListener(buttonHandler);
        selectButton.dispose();
        keyHandler = null;
        mouseHandler = null;
        focusHandler = null;
        buttonHandler = null;
        listeners.release();
        ancestorListener = null;
        super.release();
    }

    public ProductCategory getOwner() {
        return owner;
    }

    /**
     * Wraps whatever renderer the list already has, so it must run after the list exists and
     * before the model is set, as the constructor does.
     */
    protected ListCellRenderer createCellRenderer(CVS.ComponentsV2.ActionValueList list) {
        ListCellRenderer renderer = list.getCellRenderer();
        return new PopupCellRenderer(this, renderer, new PopupSeparator(this));
    }

    final String getCurrentText() {
        String text = currentText;
        if (text == null)
            text = "";
        return text;
    }

    private String getCommittedText() {
        String committed = committedText;
        if (committed == null)
            committed = "";
        return committed;
    }

    public void onTextChanged(String text) {
        // Changes are ignored when there is no text field or it is disabled, so nothing is
        // scheduled then.
        if (textComponent == null || !textComponent.isEnabled())
            return;
        currentText = text;
        updater.scheduleFilter(text);
    }

    final void showItems(String committedText, CVS.collections.ObjectListView items) {
        synchronized (lock) {
            // The old selection is cleared before the model is refilled; committedText is only
            // updated after layoutPopup has run.
            list.clearSelection();
            model.clearItems();
            model.addItems(items);
            layoutPopup();
            this.committedText = committedText;
            // closePopup drops the listener and sets this to null, so the next showItems attaches
            // a new one.
            if (ancestorListener == null) {
                ancestorListener = new PopupAncestorListener2(this);
                if (textComponent != null)
                    textComponent.addAncestorListener(ancestorListener);
            }
        }
        // Runs outside the lock, and also when layoutPopup closed the popup because the new item
        // list was empty.
        fireShown();
    }

    final void layoutPopup() {
        int maxWidth = 0;
        int maxHeight = 0;
        try {
            // With no items there is nothing to show, so any open popup is closed instead.
            if (model.getSize() == 0) {
                hidePopup();
                return;
            }
            FontMetrics fontMetrics = list.getFontMetrics(list.getFont());
            // Measures the widest and tallest row: a styled item uses its derived font with no
            // padding, an unstyled one gets 50 px extra, so text 120 px wide gives 120 styled or
            // 170 unstyled.
            for (int i = 0; i < model.getSize(); i++) {
                PopupItem item = model.getItem(i);
                int w = 0;
                int h = 0;
                PopupItemStyle style = item.getStyle();
                if (style != null) {
                    Font font = style.deriveFont(list.getFont());
                    FontMetrics metrics = list.getFontMetrics(font);
                    w = metrics.stringWidth(String.valueOf(item));
                    h = metrics.getHeight();
                } else {
                    w = fontMetrics.stringWidth(String.valueOf(item)) + 50;
                    h = fontMetrics.getHeight();
                }
                maxWidth = Math.max(maxWidth, w);
                maxHeight = Math.max(maxHeight, h);
            }
            // Every row gets the largest measured size plus 2 px.
            list.setFixedCellWidth(maxWidth + 2);
            list.setFixedCellHeight(maxHeight + 2);
            if (list.getModel().getSize() > 0) {
                anchorIndex = 0;
                leadIndex = 0;
                // Picks the first item reporting itself selected; index 0 is already the default,
                // so only a later one moves the range, e.g. a selected third item gives anchor and
                // lead 2.
                int defaultIndex = -1;
                try {
                    int i = 0;
                    do {
                        if (i >= model.getSize())
                            break;
                        if (model.getItem(i).isSelected()) {
                            defaultIndex = i;
                            break;
                        }
                        i++;
                    } while (true);
                    if (defaultIndex > 0) {
                        anchorIndex = defaultIndex;
                        leadIndex = defaultIndex;
                    }
                } catch (Throwable t) {
                    CVS.util.ErrorReporter.report(t, getClass(), "Options - determine the default selection");
                }
                list.setSelectionInterval(anchorIndex, leadIndex);
            } else {
                anchorIndex = -1;
                leadIndex = -1;
            }
            // Usable screen area for the field's graphics configuration; its height and width
            // bound the popup size and position below.
            Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(textComponent.getGraphicsConfiguration());
            int screenHeight = bounds.height;
            int screenWidth = bounds.width;
            // Full height needed to show every row at the fixed cell height.
            int height = list.getCellBounds(0, 0).height * model.getSize();
            if (!textComponent.isShowing()) {
                hidePopup();
                return;
            }
            Dimension size = textComponent.getSize();
            // Capped at half of the screen height left after the field: screen 1000, field 20 and
            // 100 rows of 16 px give min(490, 1600) = 490.
            height = Math.min((screenHeight - size.height) / 2, height);
            // a shortened list needs room for the vertical scroll bar
            int width = list.getPreferredSize().width + 2;
            // A capped height means the list scrolls, so 25 px are added for the scroll bar.
            if (height != list.getCellBounds(0, 0).height * model.getSize())
                width += 25;
            // w is the button column plus a 5 px gap; the total width includes it, and the scroll
            // pane later gets width - w.
            int w = updateButton.getWidth();
            w += 5;
            width += w;
            Point location = new Point();
            // If the on-screen location cannot be read, the parent's screen location plus the
            // field's bounds is used, or (0, 0) when there is no parent.
            try {
                location = textComponent.getLocationOnScreen();
            } catch (Throwable t) {
                Rectangle rc = textComponent.getBounds();
                Container container = textComponent.getParent();
                if (container != null) {
                    location = container.getLocationOnScreen();
                    location.x += rc.x;
                    location.y += rc.y;
                }
            }
            // place the popup below, above or beside the text field and keep it on screen
            if (position == CVS.ComponentsV2.Alignment2.RIGHT)
                location.x += size.width - (width - w);
            // Tries below the field, then above it; if neither fits, the popup is pulled up to end
            // at the screen bottom and placed to the right, to the left, or flush with the right
            // screen edge.
            if (location.y + size.height + height < screenHeight)
                location.y += size.height;
            else if (location.y - height > 0)
                location.y -= height;
            else {
                if (location.y + height > screenHeight)
                    location.y = screenHeight - height;
                if (location.x + size.width + width < screenWidth)
                    location.x += size.width;
                else if (location.x - width > 0)
                    location.x -= width;
                else
                    location.x = screenWidth - width;
            }
            // Final horizontal clamp to the usable bounds, whichever branch chose x.
            if (width + location.x > bounds.x + bounds.width)
                location.x = (bounds.x + bounds.width) - width;
            else if (location.x < bounds.x)
                location.x = bounds.x;
            // 22 and 21 are Swing's always and never vertical scroll bar policies, so a bar
            // appears only when the height was capped.
            JScrollPane scrollPane = new JScrollPane(list, (height != list.getCellBounds(0, 0).height * model.getSize()) ? 22 : 21, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            // Minimum, preferred and maximum are all set so the layout keeps the scroll pane at
            // exactly this size.
            Dimension dimension = new Dimension(width - w, height);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);
            scrollPane.setMaximumSize(dimension);
            CVS.ComponentsV2.ComponentPanel buttonPanel = new CVS.ComponentsV2.ComponentPanel();
            buttonPanel.setBorder(BorderFactory.createEtchedBorder());
            // Below 100 px the two buttons share the column in two equal cells; taller popups give
            // the select button 50 px at the bottom and the update button the rest.
            if (height < 100) {
                buttonPanel.setLayout(new GridLayout(2, 1));
                buttonPanel.add(updateButton);
                buttonPanel.add(selectButton);
            } else {
                buttonPanel.setLayout(new BorderLayout());
                selectButton.setFixedHeight(50);
                buttonPanel.add(updateButton, "Center");
                buttonPanel.add(selectButton, "South");
            }
            CVS.ComponentsV2.ComponentPanel panel = new CVS.ComponentsV2.ComponentPanel();
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane, "Center");
            panel.add(buttonPanel, "East");
            // the popup shown for the earlier text gives way (its list moved into this one)
            if (popup != null)
                popup.hide();
            // A new popup window is built at each layout from the shared factory, owned by the
            // text field, at the computed screen point.
            popup = PopupFactory.getSharedInstance().getPopup(textComponent, panel, location.x, location.y);
            popup.show();
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass());
        }
    }

    public void hidePopup() {
        // Cancels the scheduler's pending work and takes the popup window down.
        updater.cancelScheduled();
        closePopup();
    }

    /**
     * Unlike hidePopup, this leaves the scheduler's pending work in place, so onFocusLost does not
     * cancel a pending filter.
     */
    final void closePopup() {
        if (ancestorListener != null && textComponent != null) {
            textComponent.removeAncestorListener(ancestorListener);
            ancestorListener = null;
        }
        boolean fireHide = false;
        synchronized (lock) {
            if (popup != null) {
                popup.hide();
                fireHide = true;
                popup = null;
            }
        }
        // onReset goes out only when a popup was actually up, and outside the lock, so listener
        // code never runs while holding it.
        if (fireHide)
            fireHidden();
    }

    public Component getView() {
        return list;
    }

    public void addListener(PopupStateListener l) {
        listeners.add(l);
    }

    public void removeListener(PopupStateListener l) {
        listeners.removeIdentity(l);
    }

    /**
     * Each listener is called in turn, and a failing one is reported without stopping the rest;
     * this shown event maps to onShow.
     */
    private void fireShown() {
        for (int i = 0; i < listeners.size(); i++) {
            PopupStateListener l = (PopupStateListener) listeners.get(i);
            try {
                l.onShow();
            } catch (Exception e) {
                CVS.util.ErrorReporter.report(e, getClass(), "items popup - popup shown");
            }
        }
    }

    /**
     * A hidden popup is reported through onReset.
     */
    private void fireHidden() {
        for (int i = 0; i < listeners.size(); i++) {
            PopupStateListener l = (PopupStateListener) listeners.get(i);
            try {
                l.onReset();
            } catch (Exception e) {
                CVS.util.ErrorReporter.report(e, getClass(), "items popup - interval hidden");
            }
        }
    }

    /**
     * A committed selection is reported through onHide.
     */
    private void fireSelectionPerformed() {
        for (int i = 0; i < listeners.size(); i++) {
            PopupStateListener l = (PopupStateListener) listeners.get(i);
            try {
                l.onHide();
            } catch (Exception e) {
                CVS.util.ErrorReporter.report(e, getClass(), "items popup - selection performed");
            }
        }
    }

    /**
     * An update request is reported through onUpdate.
     */
    private void fireUpdateForSelection() {
        for (int i = 0; i < listeners.size(); i++) {
            PopupStateListener l = (PopupStateListener) listeners.get(i);
            try {
                l.onUpdate();
            } catch (Exception e) {
                CVS.util.ErrorReporter.report(e, getClass(), "items popup - update for selection");
            }
        }
    }

    /**
     * A filter still pending also counts as visible, so callers treat a popup about to appear as
     * open.
     */
    public boolean isPopupVisible() {
        return list.isShowing() || updater.isFilterPending();
    }

    public int getItemCount() {
        return model.getSize();
    }

    private boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * A second binding for the same key code replaces the first.
     */
    public void bindKey(int code, String action) {
        keyActions.put(code, action);
    }

    private String getKeyAction(KeyEvent evt) {
        int code = evt.getKeyCode();
        String action = (String) keyActions.get(code);
        return action;
    }

    public void handleKeyPressed(KeyEvent event) {
        String action = getKeyAction(event);
        if (action == null)
            return;
        // Shift counts only when it is the sole modifier, since the Shift mask alone equals 1;
        // Shift with Control does not extend the range.
        boolean shift = event.getModifiers() == 1;
        // On a Mac, Enter commits on key press; elsewhere it commits in onKeyReleased.
        if (CVS.OperatingSystem.detect() == CVS.OperatingSystem.MAC && action.equals("Select Value")) {
            hidePopup();
            fireSelectionPerformed();
            anchorIndex = -1;
            leadIndex = -1;
        } else {
            // With an empty list the event returns unconsumed.
            if (isEmpty())
                return;
            if (action.equals("Scroll Up"))
                scrollUp(shift);
            else if (action.equals("Scroll Down"))
                scrollDown(shift);
        }
        // Every bound key that reaches here is consumed, including Escape, Right and non-Mac
        // Enter, which act only on release.
        event.consume();
    }

    /**
     * Starts one past the lead and wraps to 0 without Shift or stays on the last row with Shift:
     * with 5 rows and lead 4 that gives 0 or 4, and with no lead (-1) it gives 0.
     */
    private void scrollDown(boolean shift) {
        int next = list.getLeadSelectionIndex();
        next++;
        if (next >= model.getSize())
            next = !shift ? 0 : model.getSize() - 1;
        // Unselectable items are skipped. The loop ends when the index can no longer move, at the
        // end Shift stops on, or when it comes back to where it began.
        int first = next;
        for (PopupItem item = model.getItem(next); item.isSelectable() != true; item = model.getItem(next)) {
            int last = next;
            next++;
            if (next >= model.getSize())
                next = !shift ? 0 : model.getSize() - 1;
            if (next == last || next == first)
                break;
        }

        // With Shift and no anchor, the anchor becomes the row above: next 3 gives anchor 2 and
        // lead 3; without Shift the range collapses to the one row.
        if (shift) {
            if (anchorIndex < 0)
                anchorIndex = Math.max(next - 1, 0);
            leadIndex = next;
        } else {
            anchorIndex = next;
            leadIndex = next;
        }
        selectAndShow(next);
    }

    /**
     * Mirror of scrollDown: wraps to the last row without Shift or stays on 0 with Shift, so a
     * lead of -1 gives the last row or 0.
     */
    private void scrollUp(boolean shift) {
        int next = list.getLeadSelectionIndex();
        next--;
        if (next < 0)
            next = !shift ? model.getSize() - 1 : 0;
        int first = next;
        for (PopupItem item = model.getItem(next); item.isSelectable() != true; item = model.getItem(next)) {
            int last = next;
            next--;
            if (next < 0)
                next = !shift ? model.getSize() - 1 : 0;
            if (next == last || next == first)
                break;
        }

        // With Shift and no anchor, the anchor becomes the row below, capped at the last index.
        if (shift) {
            if (anchorIndex < 0)
                anchorIndex = Math.min(next + 1, model.getSize() - 1);
            leadIndex = next;
        } else {
            anchorIndex = next;
            leadIndex = next;
        }
        selectAndShow(next);
    }

    /**
     * Applies the remembered range, scrolls the target row into view and moves focus to the list.
     */
    private void selectAndShow(int index) {
        list.setSelectionInterval(anchorIndex, leadIndex);
        list.ensureIndexIsVisible(index);
        list.requestFocus();
    }

    /**
     * Typed events whose key code has a binding are consumed; unbound ones pass through.
     */
    public void onKeyTyped(KeyEvent evt) {
        String action = getKeyAction(evt);
        if (action == null) {
            return;
        } else {
            evt.consume();
            return;
        }
    }

    /**
     * Escape hides and clears the range, non-Mac Enter commits, and Right fires the update before
     * hiding, so listeners still see the list and its selection.
     */
    public void onKeyReleased(KeyEvent evt) {
        String action = getKeyAction(evt);
        if (action == null)
            return;
        evt.consume();
        if (action.equals("Hide Popup")) {
            hidePopup();
            anchorIndex = -1;
            leadIndex = -1;
        } else if (CVS.OperatingSystem.detect() != CVS.OperatingSystem.MAC && action.equals("Select Value")) {
            hidePopup();
            fireSelectionPerformed();
            anchorIndex = -1;
            leadIndex = -1;
        } else if (action.equals("Scroll Up") || action.equals("Scroll Down") || action.equals("Update For Selected") || action.equals("Multiple Selection")) {
            if (action.equals("Update For Selected")) {
                fireUpdateForSelection();
                hidePopup();
            }
        } else {
            // Reached by Enter on a Mac and by actions bound later through bindKey; it re-runs the
            // filter with the field's current text.
            String text = textComponent.getText();
            onTextChanged(text);
        }
    }

    /**
     * Copies the list's own lead and anchor so restoreSelection can put them back after the model
     * changes.
     */
    final void saveSelection() {
        leadIndex = list.getLeadSelectionIndex();
        anchorIndex = list.getAnchorSelectionIndex();
    }

    final void suppressSelection() {
        suppressed = true;
    }

    final void resumeSelection() {
        suppressed = false;
    }

    /**
     * Moves a single selection with wrap-around: offset -1 from row 0 goes to the last row, and +1
     * past the end goes to row 0.
     */
    private void moveSelection(int offset) {
        int index = list.getLeadSelectionIndex() + offset;
        if (index < 0)
            index = model.getSize() - 1;
        else if (index >= model.getSize())
            index = 0;
        anchorIndex = index;
        leadIndex = index;
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    /**
     * Collapses the remembered range onto the current lead, or to -1 when nothing is selected.
     */
    final void rememberLead() {
        int index = list.getLeadSelectionIndex();
        anchorIndex = index;
        leadIndex = index;
    }

    /**
     * Hides, then reports the commit; unlike the Enter and button paths it keeps the remembered
     * range.
     */
    final void commit() {
        hidePopup();
        fireSelectionPerformed();
    }

    final void restoreSelection() {
        if (anchorIndex >= 0 && leadIndex >= 0)
            list.setSelectionInterval(anchorIndex, leadIndex);
    }

    /**
     * Forgets the remembered range before hiding, so restoreSelection does nothing until a new
     * range is set.
     */
    final void reset() {
        anchorIndex = -1;
        leadIndex = -1;
        hidePopup();
    }

    /**
     * Select hides before notifying and then clears the range; update notifies first and hides
     * afterwards, matching the key paths.
     */
    final void onButtonAction(String action) {
        if (action.equals("Select Value")) {
            hidePopup();
            fireSelectionPerformed();
            anchorIndex = -1;
            leadIndex = -1;
        } else if (action.equals("Update For Selected")) {
            fireUpdateForSelection();
            hidePopup();
        }
    }

    /**
     * Only cancels the scheduler's pending work while the popup counts as visible; the popup
     * itself is not moved.
     */
    final void onAncestorMoved() {
        try {
            if (updater != null && isPopupVisible())
                updater.cancelScheduled();
        } catch (Exception e) {
            CVS.util.ErrorReporter.report(e, getClass(), "Event ancestor moved");
        }
    }

    /**
     * Closes without cancelling scheduled work, unlike hidePopup.
     */
    final void onFocusLost() {
        if (isPopupVisible()) {
            closePopup();
        }
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public PopupSelectionMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * Called from the constructor, so it must not rely on subclass state.
     */
    protected abstract CVS.util.ObjectComparator createComparator();

    public abstract boolean isAccepted(String s);

    public abstract boolean canSelect(String s);

    /**
     * Returns the list's selected item only when the typed text still equals the text the items
     * were shown for and that item is selectable; shown for "AB" but typed "ABC" gives null.
     */
    public PopupItem getSelectedItem() {
        String text = getCurrentText();
        String committed = getCommittedText();
        PopupItem item = null;
        if (text.equals(committed)) {
            item = (PopupItem) list.getSelectedValue();
            if (item != null && !item.isSelectable())
                item = null;
        }
        return item;
    }

    public CVS.collections.ObjectList getSelectedItems() {
        String text = getCurrentText();
        String committed = getCommittedText();
        List selection = list.getSelectedValuesList();
        CVS.collections.ObjectList selectedItems = new CVS.collections.ObjectList(selection.size());
        // Looser than getSelectedItem: a prefix match in either direction is enough, so committed
        // "AB" keeps the selection for "A" or "ABC" but returns an empty list for "AC"; a failure
        // mid-loop returns the items gathered so far.
        if (text.equals(committed) || text.startsWith(committed) || committed.startsWith(text))
            try {
                for (PopupItem item : (List<PopupItem>) selection) {
                    if (item.isSelectable())
                        selectedItems.add(item);
                }

            } catch (Throwable t) {
                CVS.util.ErrorReporter.report(t, getClass(), "items popup - get selected items");
            }
        return selectedItems;
    }

    /**
     * Collects only selectable items, in model order, skipping rows such as separators that report
     * unselectable.
     */
    public CVS.collections.ObjectList getAllItems() {
        CVS.collections.ObjectList allItems = new CVS.collections.ObjectList(model.getSize());
        for (int i = 0; i < model.getSize(); i++) {
            PopupItem item = model.getItem(i);
            if (item.isSelectable())
                allItems.add(item);
        }

        return allItems;
    }

    protected abstract CVS.collections.ObjectList findItems(String s);

    public void setCallback(ItemsPopupLoader callback) {
        this.callback = callback;
    }
}
