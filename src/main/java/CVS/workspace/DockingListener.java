package CVS.workspace;

import CVS.ComponentsV2.display.KeyStrokeListener;

import java.util.Objects;

import javax.swing.KeyStroke;

/**
 * Receives the key strokes recorded by an external workspace's keyboard manager. Each stroke is
 * first offered to the registered key overrides and then run as a window command.
 */
class DockingListener implements KeyStrokeListener {

    final ExternalWorkspace owner;

    DockingListener(ExternalWorkspace owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void keyStrokePerformed(KeyStroke keyStroke, String actionName) {
        owner.processKeyStroke(keyStroke, actionName);
    }
}
