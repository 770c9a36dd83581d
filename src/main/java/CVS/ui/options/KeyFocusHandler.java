/*
 * Moves keyboard focus to the strikes table of the selected options tab when Up or Down is
 * pressed, and consumes the key so it is not handled further. Nothing happens while the contract
 * field holds no contract, no tab is selected, or the tab has no strikes table.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class KeyFocusHandler extends KeyListenerAdapter{
    
    final OptionsContentPane owner;
    
    KeyFocusHandler(OptionsContentPane owner){
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void handlePressed(KeyEvent ke){
        
        // when the contract is empty
        if(owner.contractField.getContract() == null)
            return;
        
        // Both arrow branches act alike, and the key is consumed only once focus has been
        // requested, so unhandled cases leave the event untouched.
        if(ke.getKeyCode() == KeyEvent.VK_UP){
            OptionsView index = (OptionsView)owner.tabPane.getSelectedComponent();
            if(index == null)
                return;
            StrikesTable sp = index.getStrikesTable();
            if(sp == null)
                return;
            sp.requestFocusInWindow();
            ke.consume();
        }else if(ke.getKeyCode() == KeyEvent.VK_DOWN){
            OptionsView index = (OptionsView)owner.tabPane.getSelectedComponent();
            if(index == null)
                return;
            StrikesTable sp = index.getStrikesTable();
            if(sp == null)
                return;
            sp.requestFocusInWindow();
            ke.consume();
        }
    }
}
