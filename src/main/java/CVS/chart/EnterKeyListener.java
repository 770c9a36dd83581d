/*
 * Turns an Enter key press in any editor component into the owning DataViewEditorPanel's Ok
 * command, which applies the edits and closes the popup.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterKeyListener extends KeyListenerAdapter {

    final DataViewEditorPanel owner;

    EnterKeyListener(DataViewEditorPanel w) {
        super();
        this.owner = Objects.requireNonNull(w);
    }

    @Override
    public void handlePressed(KeyEvent e) {
        if (e.getKeyChar() == '\n')
            owner.onCommand("Ok");
    }
}
