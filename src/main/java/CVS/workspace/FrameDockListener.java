package CVS.workspace;

/**
 * To receive notification when a frame is docking to or undocking from a workspace.
 */
public interface FrameDockListener {

    /**
     * @param frame ContentFrame being docked.
     */
    void onDock(ContentFrame frame, Direction2 direction);

    /**
     * Same as onDock, but also carries a preferred x and y position for the frame.
     */
    void onDockAt(ContentFrame frame, Direction2 direction, int preferredX, int preferredY);

    void onUndock(ContentFrame frame, Direction2 direction);
}
