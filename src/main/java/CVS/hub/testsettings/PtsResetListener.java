/*
 * Reset-button listener that, on any fired command, restores the owning LoginTestPane's paper
 * trading host and port fields from the defaults.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/*
 * ActionListener for reset Paper Trading server button 
 */
class PtsResetListener implements StringActionListener {

    final LoginTestPane pane ;
    
    PtsResetListener(final LoginTestPane pane){
        super();
        // A null pane fails here, at construction, rather than on the first click.
        this.pane = Objects.requireNonNull(pane);
    }
    
   @Override
   public void actionPerformed(final String command) {
       pane.resetPtsFields();
   }
}
