package CVS.workspace;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Keeps a desktop's list of shown frames in step with the frames added to and removed from it.
 */
class DesktopContainerListener implements ContainerListener
{
    final WorkspaceDesktop owner;

    DesktopContainerListener(WorkspaceDesktop owner)
    {
        this.owner = owner;
    }

    @Override
    public void componentAdded(ContainerEvent e)
    {
        if (e.getChild() instanceof ContentFrame)
        {
            synchronized (owner.frames)
            {
                if (!owner.frames.contains(e.getChild()))
                {
                    owner.frames.addElement(e.getChild());
                }
            }
        }
    }

    @Override
    public void componentRemoved(ContainerEvent e)
    {
        if (e.getChild() instanceof ContentFrame)
        {
            synchronized (owner.frames)
            {
                owner.frames.removeElement(e.getChild());
            }
            if (owner.lastSelectedFrame == e.getChild())
            {
                owner.lastSelectedFrame = null;
            }
        }
    }
}
