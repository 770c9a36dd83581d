package CVS.workspace;

import CVS.ComponentsV2.display.KeyStrokeListener;

import java.util.Objects;

import javax.swing.KeyStroke;

/**
 * Receives the key strokes registered with the main window's keyboard manager; each one is
 * offered to the key overrides first and otherwise runs its command.
 */
class ToolbarBuilder implements KeyStrokeListener {

    final WorkspacesFrame frame;

    ToolbarBuilder(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public void keyStrokePerformed(KeyStroke keyStroke, String actionName) {
        frame.processKeyStroke(keyStroke, actionName);
    }
}
