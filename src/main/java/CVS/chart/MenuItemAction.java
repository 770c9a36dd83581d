/*
 * Swing action for continuation menu items that forwards each firing to its owning
 * ContinuationMenu, keyed by the source item's period label and the action command. Any failure
 * goes to ErrorReporter instead of propagating.
 */
package CVS.chart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import CVS.util.ErrorReporter;

class MenuItemAction extends AbstractAction {
    
    final ContinuationMenu owner;
    
    public MenuItemAction(ContinuationMenu owner, String title, ImageIcon icon, String tip, Integer mnemonic, String cmdKey, KeyStroke accelerator) {
        
        super(title, icon);
        Objects.requireNonNull( owner );
        this.owner = owner;
        
        putValue(ACTION_COMMAND_KEY, cmdKey);
        putValue(SHORT_DESCRIPTION, tip);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, accelerator);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // The source must be a ContinuationMenuItem; any other source throws, and the error is
            // reported.
            ContinuationMenuItem item = (ContinuationMenuItem) ae.getSource();
            String itemName  = ae.getActionCommand();
            owner.onItemSelected(item.period, itemName);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
