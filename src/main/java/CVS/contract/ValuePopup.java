/*
 * Builds and shows the drop-down list of a HistoryPanel's contracts as a Swing Popup placed next
 * to the anchor field. Show and hide requests go through a PopupScheduler; setValues fills the
 * model and builds the popup, and hidePopup tears it down. Key, mouse and focus listeners on the
 * list turn input into hide requests or a selection. Registered Lifecycle listeners receive start
 * on show, stop on selection and reset on hide. removeItem deletes a row in place, updates the
 * owner's history and asks for the popup to be shown again.
 */
package CVS.contract;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.LifecycleObject;
import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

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

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class ValuePopup extends LifecycleObject {
    private ComponentPanel itemsPanel;
    private Object lock;
    private static final Color BACKGROUND = new Color(244, 244, 195);
    ActionValueList list;
    ValueListModel model;
    /**
     * The Swing popup on screen, or null while hidden; buildPopup sets it and hidePopup clears it.
     */
    private Popup popup;
    HistoryPanel owner;
    private ObjectList listeners;
    private PopupAncestorListener ancestorListener;
    private PopupKeyListener keyListener;
    private PopupMouseListener mouseListener;
    private PopupFocusListener focusListener;
    /**
     * Maps key codes to the action names that handleKeyPress and handleKeyRelease act on.
     */
    private Hashtable keyMap;
    /**
     * The row to restore when the list regains focus; it is -1 after a hide or a selection by key.
     */
    int selectedIndex;
    boolean mouseInside;
    /**
     * Set by removeItem so that the list's focus loss doesn't schedule its own hide and a hide
     * during removal doesn't send reset; PopupFocusListener clears it.
     */
    boolean removing;
    private PopupScheduler scheduler;

    public ValuePopup(HistoryPanel owner) {
        this.owner = owner;
        this.mouseInside = false;
        this.selectedIndex = -1;
        this.listeners = new ObjectList(1);
        this.keyListener = new PopupKeyListener(this);
        this.mouseListener = new PopupMouseListener(this);
        this.focusListener = new PopupFocusListener(this);
        this.model = new ValueListModel(this);
        this.lock = new Object();
        this.popup = null;
        this.keyMap = new Hashtable();
        // The codes are KeyEvent virtual keys: Escape (27) and Tab (9) hide, and Shift (16) and
        // Enter (10) select.
        this.mapKey(27, "Hide Popup");
        this.mapKey(9, "Hide Popup");
        this.mapKey(16, "Select Value");
        this.mapKey(10, "Select Value");
        this.scheduler = new PopupScheduler(this);
        Object object = this.lock;
        synchronized (object) {
            this.list = new ActionValueList("", Alignment2.LEFT);
            Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_SANS_SERIF, 12.0f, FontStyle.STYLE_PLAIN);
            this.list.setFont(font);
            this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.list.setModel(this.model);
            this.list.addKeyListener(this.keyListener);
            this.list.addFocusListener(this.focusListener);
            this.list.addMouseListener(this.mouseListener);
            this.list.addMouseWheelListener(this.mouseListener);
            this.list.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            this.list.setBackground(BACKGROUND);
        }
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Cancels scheduler requests and its loader, queues the hide through PopupHideTask, then
        // releases the model, detaches the list's listeners and disposes the list.
        this.scheduler.cancel();
        SwingUtils.invokeLater(new PopupHideTask(this));
        this.model.release();
        if (this.itemsPanel != null) {
            this.itemsPanel.removeAll();
            this.itemsPanel.cleanUp();
        }
        this.list.removeKeyListener(this.keyListener);
        this.list.removeFocusListener(this.focusListener);
        this.list.removeMouseListener(this.mouseListener);
        this.list.removeMouseWheelListener(this.mouseListener);
        this.list.dispose();
        this.keyListener = null;
        this.mouseListener = null;
        this.focusListener = null;
        this.listeners.release();
        if (this.ancestorListener != null && this.owner != null) {
            this.owner.removeAncestorListener(this.ancestorListener);
        }
        this.ancestorListener = null;
        super.release();
    }

    public void scheduleShow() {
        this.scheduler.requestShow();
    }

    final void setValues(ObjectListView p) {
        // Refills the model from p and rebuilds the popup under the lock, then registers the
        // ancestor listener on the owner; listeners receive start only after the lock is released.
        Object object = this.lock;
        synchronized (object) {
            this.list.clearSelection();
            this.model.clearItems();
            this.model.setValues(p);
            this.buildPopup();
            if (this.ancestorListener == null) {
                this.ancestorListener = new PopupAncestorListener(this);
            }
            if (this.owner != null) {
                this.owner.addAncestorListener(this.ancestorListener);
            }
        }
        this.notifyShown();
    }

    private void buildPopup() {
        // Hides instead when the model is empty. Otherwise it sizes cells to the widest item text,
        // selects row 0, works out the height and position on the owner's screen, adds one
        // PopupItemRow per contract beside the list and shows a new Popup. Failures are reported,
        // not thrown.
        try {
            if (this.model.getSize() == 0) {
                this.scheduleHide();
                return;
            }
            FontMetrics fontMetrics = this.list.getFontMetrics(this.list.getFont());
            int n = 0;
            int n2 = 0;
            for (int i = 0; i < this.model.getSize(); ++i) {
                int n3 = fontMetrics.stringWidth(String.valueOf(this.model.getElementAt(i)));
                int n4 = fontMetrics.getHeight();
                n = Math.max(n, n3);
                n2 = Math.max(n2, n4);
            }
            // The cell width is the widest string form of any item, and the height is the font
            // height plus 2, so a 14-pixel font gives 16-pixel rows.
            this.list.setFixedCellWidth(n);
            this.list.setFixedCellHeight(n2 + 2);
            if (this.list.getModel().getSize() > 0) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = -1;
            }
            this.list.setSelectedIndex(this.selectedIndex);
            this.list.ensureIndexIsVisible(this.selectedIndex);
            Rectangle rectangle = ScreenHelper.getInstance().getUsableBounds(this.owner.getGraphicsConfiguration());
            int n5 = rectangle.height;
            int n6 = rectangle.width;
            // Total list height from the fixed row height set above: 7 rows of 16 give 112.
            int n7 = this.list.getCellBounds(0, 0).height * this.model.getSize();
            // Component.getLocationOnScreen throws for a component that isn't showing, so an owner
            // off screen means hide instead.
            if (!this.owner.isShowing()) {
                this.scheduleHide();
                return;
            }
            int n8 = this.owner.getAnchorHeight();
            int n9 = this.owner.getAnchorWidth();
            // The popup height is at most half of the screen height left beside the anchor: usable
            // height 1000, anchor 20 and 112 pixels of rows give min(490, 112) = 112. The popup
            // width equals the anchor's preferred width.
            int n10 = Math.min((n5 - n8) / 2, n7);
            int n11 = n9;
            Point point = new Point();
            try {
                point = this.owner.getAnchorLocation();
            } catch (Throwable locationError) {
                Rectangle rectangle2 = this.owner.getAnchorBounds();
                Container container = this.owner.getParent();
                if (container != null) {
                    point = container.getLocationOnScreen();
                    point.x += rectangle2.x;
                    point.y += rectangle2.y;
                }
            }
            // Prefer below the anchor, then above, otherwise beside it.
            if (point.y + n8 + n10 < n5) {
                point.y += n8;
            } else if (point.y - n10 > 0) {
                point.y -= n10;
            } else {
                if (point.y + n10 > n5) {
                    point.y = n5 - n10;
                }
                if (point.x + n9 + n11 < n6) {
                    point.x += n9;
                } else if (point.x - n11 > 0) {
                    point.x -= n11;
                } else {
                    point.x = n6 - n11;
                }
            }
            this.itemsPanel = new ComponentPanel();
            // One grid row per contract, each built with the list's fixed cell height.
            this.itemsPanel.setLayout(new GridLayout(this.model.getSize(), 1));
            this.itemsPanel.setBackground(BACKGROUND);
            int n12 = this.list.getFixedCellHeight();
            for (Contract leg : (Iterable<Contract>) this.model.getValues()) {
                PopupItemRow row = new PopupItemRow(this, leg, n12);
                row.setBackground(BACKGROUND);
                this.itemsPanel.add(row);
            }
            Dimension dimension = new Dimension(n11, n10);
            this.list.setMinimumSize(dimension);
            this.list.setPreferredSize(dimension);
            this.list.setMaximumSize(dimension);
            ComponentPanel componentPanel = new ComponentPanel();
            componentPanel.setLayout(new BorderLayout());
            componentPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            componentPanel.setBackground(BACKGROUND);
            componentPanel.add(this.list, "Center");
            componentPanel.add(this.itemsPanel, "East");
            this.popup = PopupFactory.getSharedInstance().getPopup(this.owner, componentPanel, point.x, point.y);
            this.popup.show();
            // Focus moves to the list so that its key, wheel and focus listeners receive input;
            // losing focus there schedules the hide.
            this.list.requestFocus();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass());
        }
    }

    public void scheduleHide() {
        this.scheduler.requestHide();
    }

    final void hidePopup() {
        // The ancestor listener is detached here; setValues attaches it again on the next build.
        if (this.ancestorListener != null && this.owner != null) {
            this.owner.removeAncestorListener(this.ancestorListener);
            this.ancestorListener = null;
        }
        boolean bl = false;
        Object object = this.lock;
        synchronized (object) {
            if (this.popup != null) {
                this.popup.hide();
                bl = true;
                this.popup = null;
            }
        }
        // Reset is sent only when a popup was actually hidden and no row removal is under way.
        // This keeps removeItem's hide-and-reshow from running PopupActionHandler.reset, which
        // hides the history button.
        if (bl && !this.removing) {
            this.notifyHidden();
        }
    }

    public Component getComponent() {
        return this.list;
    }

    final void removeItem(Contract leg, PopupItemRow popupItemRow) {
        try {
            // Requests a hide and then, if rows remain, a show; the later request overrides the
            // earlier one when the scheduler hasn't run yet.
            this.removing = true;
            this.scheduler.requestHide();
            if (this.itemsPanel != null && popupItemRow != null) {
                this.itemsPanel.remove(popupItemRow);
                popupItemRow.dispose();
            }
            if (this.owner != null && leg != null) {
                // The last index before removal. If the list then still reports it and it isn't 0,
                // the selection steps back one: with 4 rows, a reported index of 3 becomes 2.
                // setSelectedIndex maps -1 or any out-of-range value to 0.
                int n = this.model.getSize() - 1;
                this.model.removeItem(leg);
                this.owner.removeHistory(leg);
                if (this.model.getSize() != 0) {
                    this.scheduler.requestShow();
                    this.list.requestFocusInWindow();
                }
                int n2 = this.list.getSelectedIndex();
                if (n2 == n && n2 != 0) {
                    --n2;
                }
                this.setSelectedIndex(n2);
            }
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, this.getClass(), "Remove history button clicked");
        }
    }

    public void addListener(Lifecycle lifecycle) {
        this.listeners.add(lifecycle);
    }

    public void removeListener(Lifecycle lifecycle) {
        this.listeners.removeIdentity(lifecycle);
    }

    private void notifyShown() {
        // Each listener is called in its own try, so a failure is reported and the rest are still
        // notified; notifyHidden and notifySelected follow the same pattern with reset and stop.
        for (int i = 0; i < this.listeners.size(); ++i) {
            Lifecycle lifecycle = (Lifecycle)this.listeners.get(i);
            try {
                lifecycle.start();
            }
            catch (Exception exception) {
                ErrorReporter.report(exception, this.getClass(), "Quotes / CVSTradingMonthsPopup - popupShown");
            }
        }
    }

    private void notifyHidden() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            Lifecycle lifecycle = (Lifecycle)this.listeners.get(i);
            try {
                lifecycle.reset();
            }
            catch (Exception exception) {
                ErrorReporter.report(exception, this.getClass(), "Quotes / CVSTradingMonthsPopup - popupHidden");
            }
        }
    }

    final void notifySelected() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            Lifecycle lifecycle = (Lifecycle)this.listeners.get(i);
            try {
                lifecycle.stop();
            }
            catch (Exception exception) {
                ErrorReporter.report(exception, this.getClass(), "Quotes / CVSTradingMonthsPopup - selectionPerformed");
            }
        }
    }

    public boolean isShowing() {
        // The list is placed only inside the popup's panel, so this follows whether the popup is
        // on screen.
        return this.list.isShowing();
    }

    public Contract getSelectedValue() {
        Object object = this.list.getSelectedValue();
        if (object == null) {
            return null;
        }
        return (Contract)object;
    }

    public void setSelectedIndex(int n) {
        // Out-of-range values, including -1, fall back to row 0, also when the model is empty.
        if (n < 0 || n >= this.model.getSize()) {
            n = 0;
        }
        this.selectedIndex = n;
        this.list.setSelectedIndex(n);
        this.list.ensureIndexIsVisible(n);
    }

    public void mapKey(int n, String string) {
        Integer n2 = n;
        this.keyMap.put(n2, string);
    }

    private String lookupKey(KeyEvent keyEvent) {
        int n = keyEvent.getKeyCode();
        Integer n2 = n;
        return (String)this.keyMap.get(n2);
    }

    public void handleKeyPress(KeyEvent keyEvent) {
        // Consumes every mapped key on press. Only on a Mac do Enter and Shift select here, hiding
        // the popup and sending stop; other systems select on release.
        String string = this.lookupKey(keyEvent);
        if (string == null) {
            return;
        }
        keyEvent.consume();
        if (OperatingSystem.detect() == OperatingSystem.MAC && string.equals("Select Value")) {
            this.scheduleHide();
            this.notifySelected();
            this.selectedIndex = -1;
        }
    }

    public void handleKeyRelease(KeyEvent keyEvent) {
        String string = this.lookupKey(keyEvent);
        if (string == null) {
            return;
        }
        keyEvent.consume();
        // Escape and Tab hide on release and forget the saved row. Off a Mac, Enter or Shift
        // selects here. Any other mapped name requests a show.
        if (string.equals("Hide Popup")) {
            this.scheduleHide();
            this.selectedIndex = -1;
        } else if (OperatingSystem.detect() != OperatingSystem.MAC && string.equals("Select Value")) {
            this.scheduleHide();
            this.notifySelected();
            this.selectedIndex = -1;
        } else if (!string.equals("Select Value")) {
            this.scheduleShow();
        }
    }

    final void onAncestorMoved() {
        try {
            // Requests a hide when called while the popup shows, since the popup's screen position
            // was fixed when buildPopup ran.
            if (this.scheduler != null && this.isShowing()) {
                this.scheduler.requestHide();
            }
        }
        catch (Exception exception) {
            ErrorReporter.report(exception, this.getClass(), "Event ancestor moved");
        }
    }

    public boolean isMouseInside() {
        return this.mouseInside;
    }

    public void applyFont(Font font) {
        // Only the list font changes; cell sizes follow on the next buildPopup, which measures
        // with the list's font.
        if (this.list != null) {
            this.list.setFont(font);
        }
    }
}
