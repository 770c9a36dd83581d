/*
 * Key listener that, on key release, maps Ctrl+Z to undo and Ctrl+Y to redo on the editor's
 * canvas.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Objects;

class UndoRedoKeyListener extends KeyListenerAdapter {
    final TemplateEditor drawing;
    UndoRedoKeyListener(TemplateEditor drawing){
        super();
        Objects.requireNonNull(drawing);
        this.drawing = drawing;
    }
    @Override
    public void handleReleased(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Z or Ctrl+Alt+Y does nothing.
        if(keyCode == KeyEvent.VK_Z && e.getModifiers() == Event.CTRL_MASK) {
            drawing.canvas.undo();
        }
        else if(keyCode == KeyEvent.VK_Y && e.getModifiers() == Event.CTRL_MASK) {
            drawing.canvas.redo();
        }
    }
};
