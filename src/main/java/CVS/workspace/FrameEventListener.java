package CVS.workspace;

import CVS.util.ErrorReporter;

import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Follows the frames of a desktop: the last selected frame is remembered, the desktop's frame
 * listeners hear of opened and closed frames, and a maximize or restore repaints the desktop.
 */
class FrameEventListener extends InternalFrameAdapter implements FrameStateListener
{
    final WorkspaceDesktop owner;

    FrameEventListener(WorkspaceDesktop owner)
    {
        this.owner = owner;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e)
    {
        JInternalFrame frame = e.getInternalFrame();
        if (frame instanceof ContentFrame)
        {
            owner.lastSelectedFrame = (ContentFrame) frame;
            notifyActivated((ContentFrame) frame);
        }
        // The desktop's frame listeners take an activation as onFrameOpened and a deactivation
        // as onFrameClosed (they follow the active frame).
        notifyListeners(frame, true);
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
        notifyListeners(e.getInternalFrame(), false);
    }

    /**
     * Tells the external window listeners (ExternalFrameListener) which frame became active.
     */
    private void notifyActivated(ContentFrame frame)
    {
        if (owner.frameListeners == null)
        {
            return;
        }
        Vector listeners = (Vector) owner.frameListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
        {
            Object l = listeners.elementAt(i);
            if (l instanceof ExternalFrameListener)
            {
                try
                {
                    ((ExternalFrameListener) l).onFrameActivated(frame);
                }
                catch (Throwable t)
                {
                    ErrorReporter.report(t, getClass(), "notify frame activation");
                }
            }
        }
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e)
    {
        notifyListeners(e.getInternalFrame(), true);
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e)
    {
        if (owner.lastSelectedFrame == e.getInternalFrame())
        {
            owner.lastSelectedFrame = null;
        }
        notifyListeners(e.getInternalFrame(), false);
    }

    @Override
    public void onFrameStateChange(ContentFrame frame, boolean maximum)
    {
        owner.revalidate();
        owner.repaint();
    }

    private void notifyListeners(JInternalFrame frame, boolean opened)
    {
        if (!(frame instanceof WorkspaceFrame) || owner.frameListeners == null)
        {
            return;
        }
        Vector listeners = (Vector) owner.frameListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
        {
            try
            {
                FrameLifecycleListener l = (FrameLifecycleListener) listeners.elementAt(i);
                if (opened)
                {
                    l.onFrameOpened((WorkspaceFrame) frame);
                }
                else
                {
                    l.onFrameClosed((WorkspaceFrame) frame);
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "notify frame listener");
            }
        }
    }
}
