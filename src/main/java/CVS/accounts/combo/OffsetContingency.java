package CVS.accounts.combo;

import CVS.orderentry2.AccountDescription;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The checkable accounts list of an AccountsList: a click on a row, or the space key on the
 * selected row, checks or unchecks its account; the owner's listeners hear of each change.
 */
class OffsetContingency extends JList {

    final AccountsList owner;
    private ColumnPanel model;
    private AccountCellRenderer renderer;
    private final MouseListener mouseHandler;
    private final KeyListener keyHandler;

    OffsetContingency(AccountsList owner, ColumnPanel model) {
        super(model);
        this.owner = owner;
        this.model = model;
        renderer = new AccountCellRenderer(owner);
        setCellRenderer(renderer);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mouseHandler = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!isEnabled())
                    return;
                int index = locationToIndex(e.getPoint());
                Rectangle cell = index < 0 ? null : getCellBounds(index, index);
                // locationToIndex gives the nearest row, so a press below the last row is ignored
                if (cell != null && cell.contains(e.getPoint()))
                    toggle(index);
            }
        };
        keyHandler = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isEnabled() && e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0) {
                    toggle(getSelectedIndex());
                    e.consume();
                }
            }
        };
        addMouseListener(mouseHandler);
        addKeyListener(keyHandler);
    }

    private void toggle(int index) {
        if (model == null)
            return;
        model.toggle(index);
        owner.notifyListeners("account_checked");
    }

    /** reloads the accounts and drops the row selection */
    void reset() {
        if (model == null)
            return;
        clearSelection();
        model.load();
    }

    void filter(String text) {
        if (model != null)
            model.filter(text);
    }

    void showSelectedOnly() {
        if (model != null)
            model.showSelectedOnly();
    }

    void clearCheckedAccounts() {
        if (model == null)
            return;
        model.clearChecked();
        owner.notifyListeners("clear_selection");
    }

    /**
     * An account is looked up among the rows by its description; other values as JList does.
     */
    @Override
    public void setSelectedValue(Object value, boolean shouldScroll) {
        if (value instanceof AccountDescription && model != null) {
            int index = model.indexOfAccount((AccountDescription) value);
            if (index < 0) {
                clearSelection();
                return;
            }
            setSelectedIndex(index);
            if (shouldScroll)
                ensureIndexIsVisible(index);
            return;
        }
        super.setSelectedValue(value, shouldScroll);
    }

    void release() {
        removeMouseListener(mouseHandler);
        removeKeyListener(keyHandler);
        if (model != null) {
            model.release();
            model = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
