/*
 * A drop-down button beside a contract field that keeps a most-recent-first list of up to seven
 * contracts and opens a ValuePopup listing them. The constructor wires up the popup and four
 * handlers that share the package-visible history, popup and anchor fields. The mouse handler asks
 * the popup to show, the key and focus handlers pass keys on and hide it, and the action handler
 * writes a chosen contract back into the anchor. The button is visible only while the history is
 * non-empty, and dispose detaches the handlers and releases the popup once.
 */
package CVS.contract;

import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;

public class HistoryPanel extends IconButton {
    LinkedList history;
    ValuePopup popup;
    ContractField anchor;
    /**
     * Guards every read and change of history; Java monitors are reentrant, so setHistory can call
     * putFirst while it holds this lock.
     */
    private Object lock;
    private boolean released = false;
    private PopupActionHandler actionHandler;
    private PopupMouseHandler mouseHandler;
    private PopupKeyHandler2 keyHandler;
    private PopupFocusHandler2 focusHandler;

    public HistoryPanel(String text, ContractField anchor) {
        super(text, IconLoader.loadIcon("v"));
        this.history = new LinkedList();
        this.lock = new Object();
        this.popup = new ValuePopup(this);
        this.actionHandler = new PopupActionHandler(this);
        this.popup.addListener(this.actionHandler);
        this.anchor = anchor;
        this.mouseHandler = new PopupMouseHandler(this);
        this.addMouseListener(this.mouseHandler);
        this.keyHandler = new PopupKeyHandler2(this);
        this.addKeyListener(this.keyHandler);
        this.focusHandler = new PopupFocusHandler2(this);
        this.addFocusListener(this.focusHandler);
        // The button starts hidden; the history setters make it visible once an entry exists.
        this.setVisible(false);
    }

    @Override
    public void dispose() {
        // The released flag turns a second dispose into a no-op; afterwards popup is null, which
        // setFont checks before use.
        if (this.released) {
            return;
        }
        this.released = true;
        this.popup.removeListener(this.actionHandler);
        this.actionHandler = null;
        this.popup.release();
        this.popup = null;
        this.removeMouseListener(this.mouseHandler);
        this.removeKeyListener(this.keyHandler);
        this.removeFocusListener(this.focusHandler);
    }

    void addHistory(Contract contract) {
        if (contract == null) {
            return;
        }
        this.putFirst(contract);
    }

    // Moves the contract to the front of the history, which holds at most seven entries.
    private void putFirst(Contract contract) {
        synchronized (this.lock) {
            // An equal contract already present is removed first, so adding it again moves it to
            // the front instead of duplicating it.
            int idx = this.history.indexOf(contract);
            if (idx != -1) {
                this.history.remove(idx);
            }
            if (this.history.size() == 7) {
                this.history.removeLast();
            }
            this.history.addFirst(contract);
            if (this.history.size() > 0) {
                this.setVisible(true);
            } else {
                this.setVisible(false);
            }
        }
    }

    public void removeHistory(Contract contract) {
        if (contract == null) {
            return;
        }
        synchronized (this.lock) {
            this.history.remove(contract);
            if (this.history.size() > 0) {
                this.setVisible(true);
            } else {
                this.setVisible(false);
            }
        }
    }

    public LinkedList getHistory() {
        // Returns the live list rather than a copy, so the lock covers only this read;
        // PopupScheduler hands the result to its loader.
        synchronized (this.lock) {
            return this.history;
        }
    }

    public void setHistory(CVS.collections.ObjectListView p) {
        synchronized (this.lock) {
            this.history.clear();
            if (p != null && p.size() > 0) {
                Iterator itt = p.iterator();
                while (itt.hasNext()) {
                    // Each element goes to the front, so the order is reversed and only the last
                    // seven survive: [A, B, C] becomes [C, B, A].
                    this.putFirst((Contract) itt.next());
                }
            }
            if (this.history.size() > 0) {
                this.setVisible(true);
            } else {
                this.setVisible(false);
            }
        }
    }

    public boolean isPopupShowing() {
        return this.popup.isShowing();
    }

    public Point getAnchorLocation() {
        return this.anchor.getLocationOnScreen();
    }

    public int getAnchorWidth() {
        return this.anchor.getPreferredWidth();
    }

    public int getAnchorHeight() {
        return (int)this.anchor.getSize().getHeight();
    }

    public Rectangle getAnchorBounds() {
        return this.anchor.getBounds();
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (this.popup != null) {
            this.popup.applyFont(f);
        }
    }
}
