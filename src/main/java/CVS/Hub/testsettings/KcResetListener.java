package CVS.hub.testsettings;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/*
 * ActionListener for reset Keycloak server button 
 */
class KcResetListener implements StringActionListener {
    
    final LoginTestPane pane ;
    
    /**
     * Rejects a null pane at once. actionPerformed ignores the command and resets the Keycloak
     * fields.
     */
    KcResetListener(final LoginTestPane pane){
        super();
        this.pane = Objects.requireNonNull(pane);
    }
    
    @Override
   public void actionPerformed(final String command) {
       pane.resetKcFields();
   }
}
