/*
 * Process-wide registry of open workspace frames, created lazily through double-checked locking on
 * a volatile field. Frames report their own creation and release. The registry updates its list,
 * then calls each listener in order while holding the listener list's lock. A Throwable from any
 * listener is caught and reported instead of reaching the frame. A throw ends that loop, so later
 * listeners miss that event.
 */
package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class FrameRegistry
{
    private static volatile FrameRegistry instance = null;

    private ObjectList frames;
    private ObjectList frameListeners;

    public static FrameRegistry getInstance()
    {
        // Checked again inside the lock so that two threads racing here create only one registry.
        if (instance == null)
            synchronized (FrameRegistry.class)
            {
                if (instance == null)
                    instance = new FrameRegistry();
            }
        return instance;
    }

    private FrameRegistry()
    {
        frames = new ObjectList();
        frameListeners = new ObjectList(1);
    }

    public void frameCreated(WorkspaceFrame frame)
    {
        frames.add(frame);

        try
        {
            synchronized (frameListeners)
            {
                for (int i =0; i < frameListeners.size(); i++)
                    ((FrameListener)frameListeners.get(i)).onFrameCreated(frame);
            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, getClass(), "Frames - event: frame created");
        }
    }

    public void frameReleased(WorkspaceFrame frame)
    {
        // Removes by reference, so only this exact frame object is dropped.
        frames.removeIdentity(frame);

        try
        {
            synchronized (frameListeners)
            {
                for (int i =0; i < frameListeners.size(); i++)
                    ((FrameListener)frameListeners.get(i)).onFrameReleased(frame);
            }
        }
        catch (Throwable tr)
        {
            ErrorReporter.report(tr, getClass(), "Frames - event: frame released");
        }
    }

    public Iterator frameIterator()
    {
        // Iterates the live frame list, not a snapshot.
        return frames.iterator();
    }

    public void addListener(FrameListener listener)
    {
        frameListeners.add(listener);
    }

    public void removeListener(FrameListener listener)
    {
        frameListeners.removeIdentity(listener);
    }

}
