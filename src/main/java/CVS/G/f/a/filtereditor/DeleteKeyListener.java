/*
 * Forwards a Delete key press to the panel's removeSelected and consumes the event, so other
 * listeners on the component do not also handle that key; typed and released events are ignored.
 */
package CVS.G.f.a.filtereditor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class DeleteKeyListener implements KeyListener {
    final FilterEditorPanel   p;

    DeleteKeyListener(final FilterEditorPanel p) {
        Objects.requireNonNull(p);
        this.p = p;
    }

    @Override
    public void keyPressed(final KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            p.removeSelected();
            evt.consume();
        }
    }

    @Override
    public void keyTyped(final KeyEvent evt) {
    }

    @Override
    public void keyReleased(final KeyEvent evt) {
    }    
    
    
}
