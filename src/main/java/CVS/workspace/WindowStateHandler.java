package CVS.workspace;

import CVS.M.undo.FrameStateAction;
import CVS.M.undo.FrameWrapper;
import CVS.M.undo.WindowState;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame window listener: closing starts the exit procedure, activation re-shows the active window,
 * and state changes become undo steps.
 */
class WindowStateHandler extends WindowAdapter {
    // Our wrapped frame.
    private FrameWrapper frame;
    final WorkspacesFrame owner;

    /**
     * Creates the handler for the frame window-related events.
     * 
     * @param owner
     *            calling owner.
     * @param frame
     *            the frame wrapper to be used for GUI operations.
     */
    public WindowStateHandler(WorkspacesFrame owner, FrameWrapper frame) {
        this.owner = owner;
        this.frame = frame;
    }

    /**
     * Called when user presses the X button. Start exit procedure.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // exit the application procedure
        owner.exitApplication();
    }

    /**
     * The application was activated - need to refresh current work area.
     */
    @Override
    public void windowActivated(WindowEvent e) {
        // With no active window, only the workspaces panel is notified.
        if (owner.testSimulatorWindow != null) {
            owner.testSimulatorWindow.showWindow();
        }
        owner.workspacesPane.onActivated(owner);
    }

    /**
     * The window was deactivated.
     */
    @Override
    public void windowDeactivated(WindowEvent e) {
        if (owner.testSimulatorWindow != null) {
            owner.testSimulatorWindow.beforeHide();
        }
    }

    /**
     * The window was deiconified.
     */
    @Override
    public void windowDeiconified(WindowEvent e) {
        owner.validate();
    }

    /**
     * The window state has changed. Add an undoable for this, unless the frame wrapper is locked.
     */
    @Override
    public void windowStateChanged(WindowEvent e) {
        // Extended state bits are mapped to WindowState first, so two raw values that map to the
        // same state count as no change.
        int newStateExt = e.getNewState();
        int oldStateExt = e.getOldState();
        WindowState newState = WindowState.fromExtendedState(newStateExt);
        WindowState oldState = WindowState.fromExtendedState(oldStateExt);
        // Check if its a "no op".
        if (newState == oldState)
            return;
        // Check if the frame is locked. If so, this is not to be reported as
        // an undoable.
        if (frame.isLocked()) {
            // Unlock the wrapper.
            frame.unlock();
            // A locked wrapper absorbs exactly one state change: it is unlocked, and that change
            // is not recorded as an undoable.
            return;
        }
        // Create the state actions.
        FrameStateAction oldAction = new FrameStateAction(frame,
                oldState);
        // Both states are recorded so undo can return to the old one and redo to the new one.
        FrameStateAction newAction = new FrameStateAction(frame,
                newState);
        // And post to the undo manager.
        UndoManager.ensureInstance().addUndoable(oldAction, newAction);
    }
}
