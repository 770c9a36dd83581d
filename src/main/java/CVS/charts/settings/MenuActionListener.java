/*
 * Handles a click on any leaf item of an ActionMenuBar. It copies the chosen item's label and
 * command onto the bar's menu title, then forwards the resulting command string to the bar's
 * command listener. It reads and writes the owner's package-private fields directly, so it shares
 * selectedItem and the menu with ActionMenuBar.
 */
package CVS.charts.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JMenuItem;

/**
 * Main listener for this menu bar.
 */
class MenuActionListener implements ActionListener {
    final ActionMenuBar owner;
    
    MenuActionListener(ActionMenuBar owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    /**
     * Invoked when an action occurs.
     *
     * @param event the ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Kept so the selection can be rolled back when an ItemLabeler declines the change.
        JMenuItem preSelectedItem = owner.selectedItem;
        
        // The cast holds because ActionMenuBar adds this listener only to JMenuItem leaves.
        owner.selectedItem = (JMenuItem) event.getSource();
        
        if (owner.selectedItem instanceof ItemLabeler) {
            String menuText = ((ItemLabeler) owner.selectedItem).resolveLabel(
                    owner, owner.menu.getText(), owner.mnemonic);
            
            if (menuText != null) {
                owner.menu.setText(menuText);
                // For labeler items the resolved label also becomes the action command, whereas
                // the plain-item branch copies the item's own command.
                owner.menu.setActionCommand(menuText);
                
                if (owner.showTooltips) {
                    owner.menu.setToolTipText(menuText);
                }
            } else {
                // Restores the previous item and leaves the menu text untouched; the command
                // listener below then receives the previous item's command.
                owner.selectedItem = preSelectedItem;
            }
        } else {
            String menuText = owner.selectedItem.getText();
            
            owner.menu.setText(menuText);
            owner.menu.setActionCommand(owner.selectedItem.getActionCommand());
            
            if (owner.showTooltips) {
                owner.menu.setToolTipText(menuText);
            }
        }
        
        // return focus to the menu
        owner.menu.requestFocus();
        
        if (owner.commandListener != null && owner.selectedItem != null) {
            owner.commandListener.actionPerformed(owner.selectedItem.getActionCommand());
        }
    }
}
