/*
 * Key listener on the frame type combo that treats Enter like the Ok button, so input still goes
 * through validateInput before the dialog closes.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterKeyListener2 extends KeyListenerAdapter {
    final NewFrameDialog2 dialog;
    EnterKeyListener2(NewFrameDialog2 dialog){
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }
    @Override
    public void handlePressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.onCommand("Ok");
        }
    } 
};
