package CVS.workspace;

import java.awt.Rectangle;

/**
 * Stored bounds of a frame of a desktop, under the frame's id, with its iconified and maximized
 * states.
 */
class PersistedFrame
{
    final WorkspaceDesktop owner;
    String title;
    Rectangle bounds;
    boolean icon;
    boolean maximum;

    PersistedFrame(WorkspaceDesktop owner, String title, Rectangle bounds)
    {
        this.owner = owner;
        this.title = title;
        this.bounds = bounds;
    }

    void setBounds(Rectangle bounds)
    {
        this.bounds = bounds;
    }
}
