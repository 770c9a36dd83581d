package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of an external workspace's toolbar and buttons to the window.
 */
class CommandListener implements StringActionListener {

    final ExternalWorkspace owner;

    CommandListener(ExternalWorkspace owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        if (command != null)
            owner.handleAction(command);
    }
}
