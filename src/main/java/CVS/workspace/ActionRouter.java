package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Routes the commands of the main window's toolbar buttons, workspaces combo, menus and dialogs
 * to the window.
 */
class ActionRouter implements StringActionListener, ActionListener {

    final WorkspacesFrame frame;

    ActionRouter(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    /** A toolbar button or dialog command. */
    @Override
    public void actionPerformed(String command) {
        if (command != null)
            frame.processAction(command);
    }

    /** The workspaces combo and the menu items. */
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.handleAction(e);
    }
}
