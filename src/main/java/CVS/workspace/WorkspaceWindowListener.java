package CVS.workspace;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.JFrame;

class WorkspaceWindowListener extends WindowAdapter {

    final ExternalWorkspace owner;

    WorkspaceWindowListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);
        this.owner = owner;

    }

    @Override
    public void windowClosing(WindowEvent e) {

        // Closing the window goes through the delete confirmation.
        owner.confirmDelete();
    }

    @Override
    public void windowActivated(WindowEvent e) {

        // WE MUST ATTACH ACTIVE FRAME TO CONTENT CHANGE LISTENER WHEN WE ACTIVATE THE WINDOW
        if (owner.activeFrame != null) {

            owner.activeFrame.attachContentListener();
        }

        if (owner.workspaceManager != null) {

            // The cast requires the owner to be a JFrame.
            owner.workspaceManager.onActivated((JFrame) owner);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {

        // WE MUST DETACH ACTIVE FRAME FROM CONTENT CHANGE LISTENER WHEN WE DEACTIVATE THE WINDOW
        if (owner.activeFrame != null) {

            owner.activeFrame.detachContentListener();
        }
    }

    @Override
    public void windowStateChanged(WindowEvent e) {

        // POST A RESIZE EVENT WHEN THE WINDOW IS RESTORED FROM THE ICONIFIED STATE
        int oldState = e.getOldState();
        int newState = e.getNewState();

        // Example: an old state of ICONIFIED or ICONIFIED|MAXIMIZED_BOTH and a new state of NORMAL
        // or MAXIMIZED_BOTH clears the iconified bit, so a resize is posted.
        if (((oldState & JFrame.ICONIFIED) > 0) && (newState & JFrame.ICONIFIED) == 0) {

            ComponentEvent ce = new ComponentEvent(owner, ComponentEvent.COMPONENT_RESIZED);
            // Posted on the event queue, so it is handled later like a real resize and can trigger
            // re-arranging.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ce);
        }
    }
}
