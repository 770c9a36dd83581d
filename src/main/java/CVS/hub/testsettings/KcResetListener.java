package CVS.hub.testsettings;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/*
 * ActionListener for reset Keycloak server button 
 */
class KcResetListener implements StringActionListener {
    
    final LoginTestPane pane ;
    
    final ProdSettingsPane owner;
    
    /**
     * Rejects a null pane at once. actionPerformed ignores the command and resets the Keycloak
     * fields.
     */
    KcResetListener(final LoginTestPane pane){
        super();
        this.pane = Objects.requireNonNull(pane);
        this.owner = null;
    }
    
    KcResetListener(ProdSettingsPane owner) {
        // A null owner is rejected here, so actionPerformed never dereferences null. The command
        // string is ignored.
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.pane = null;
    }
    
    @Override
   public void actionPerformed(final String command) {
       // The listener built for the production settings pane resets that pane's fields.
       if (owner != null) {
           owner.resetFields();
           return;
       }
       pane.resetKcFields();
   }
}
