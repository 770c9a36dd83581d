package CVS.ComponentsV2.toolbar;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/*
 * Action used under the popup
 */

@SuppressWarnings("serial")
class DropdownAction extends AbstractAction {

    boolean checkable;
    final DropdownToolButton owner;
    
    /**
     * The caller boxes te.mnemonic into the Integer. A null acc leaves the action with no
     * accelerator.
     */
    public DropdownAction(DropdownToolButton owner, String cmd, String label, ImageIcon icon, String desc, Integer mnemonic, KeyStroke acc, boolean checkable) {
        
        //Make icon button
        super(label, icon);
        this.owner = Objects.requireNonNull(owner);
        
        this.checkable = checkable;

        putValue(Action.ACTION_COMMAND_KEY, cmd);
        putValue(Action.SHORT_DESCRIPTION, desc);        
        putValue(Action.MNEMONIC_KEY, mnemonic);
        putValue(Action.ACCELERATOR_KEY, acc);        
    }        

    /**
     * Each putValue fires a property change, so bound menu items update at once.
     */
    public void clearValues() {
        putValue(Action.ACTION_COMMAND_KEY, null);
        putValue(Action.SHORT_DESCRIPTION, null);        
        putValue(Action.ACCELERATOR_KEY, null);        
        putValue(Action.SMALL_ICON, null);
        putValue(Action.NAME, null);                
    }        

    //On action performed
    @Override
    public void actionPerformed(ActionEvent e) {
    
        //Get its action command
        String actionCommand = e.getActionCommand();
        
        //Fire action
        if (this.checkable) {
            // The menu item takes its command from ACTION_COMMAND_KEY, which is the entry key.
            // Checkable actions report the item's checked state.
            Object src = e.getSource();
            boolean selected = !(src instanceof AbstractButton) || ((AbstractButton) src).isSelected();
            this.owner.fireToggle(actionCommand, selected);
        }            
        else {
            this.owner.fireCommand(actionCommand);
        }
    }
}
