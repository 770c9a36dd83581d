package CVS.ui.options;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 
 * Notifies the editor's listeners of a combo item selection or of a cancelled popup.
 * 
 */
class ComboPopupListener implements ItemListener, PopupMenuListener {
    private boolean enabled;
    
    final ContractCellEditor owner;
    
    public ComboPopupListener(ContractCellEditor editor) {
        super();
        Objects.requireNonNull(editor);
        this.owner=editor;
        this.enabled = true;
    }
    
    /** Enables the notifier of changes */
    public void enable() {
        this.enabled = true;
    }

    /** 
     * Disables the notification of changes. Useful for changing the contents of the object model
     * or for programatically choosing a selection.
     **/
    public void disable() {
        this.enabled = false;
    }

    /**
     * Only SELECTED events count. Switching items also fires DESELECTED, which would otherwise
     * stop editing twice.
     */
    public void itemStateChanged(ItemEvent e) {
        if (!enabled)
            return;
        if (e.getStateChange() == ItemEvent.SELECTED) {
            owner.fireEditingStopped();
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * Closing the popup without a choice cancels editing. Closing it after a choice is already
     * covered by the item event.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
        if (!enabled)
            return;
        owner.fireEditingCanceled();
    }

}
