package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.M.undo.FrameIdentifierResolver;
import CVS.M.undo.InternalFrameIdentifier;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class for the functionality that externalizes/internalizes frames
 * from workspace tabs.
 * 
 */
public class ExternalFrameManager2
{
    /**
     * Returns the one single instance of this class. 
     * 
     * @return the one single instance of this class
     */
    public static ExternalFrameManager2 getInstance() 
    {
        // Double-checked locking. The volatile field makes sure a thread that skips the lock sees
        // a fully built instance.
        if(instance == null) 
        {
            synchronized(ExternalFrameManager2.class) 
            {
                if(instance == null) 
                {
                    instance = new ExternalFrameManager2();
                }
            }
        }

        return instance;
    }
    
    private ExternalFrameManager2() 
    {
    }
    
    /**
     * Cleanup method for use in the closing phase of the workspaces window. 
     */
    public void cleanup() 
    {
    	DebugLogger.archiveLog("[WTR] - cleanup");
    	
        try 
        {
        	// if we did not prepared any frame for externalization
            if(this.externalizedFrames == null) 
            {
                return;
            }

            synchronized(this.externalizedFrames)
            {
                Iterator iter = this.externalizedFrames.values().iterator();

                while(iter.hasNext())
                {
                    ExternalizedFrame frame = (ExternalizedFrame)iter.next();
                    frame.release();
                }

                // After this the map is null, so later cleanup calls return early until
                // prepareExternalize creates a new map.
                this.externalizedFrames.clear();
                this.externalizedFrames = null;
            }
        }
        catch(Throwable t)
        {
            // The map is dropped even when releasing failed, so no partly released entries are
            // kept.
            ErrorReporter.report(t, getClass(), "WTR - cleanup");
            
            //release what would remain
            this.externalizedFrames = null;
        }
    }
    
    /**
     * Removes any externalized frames associated with the given desktop, which
     * is about to be removed.
     * 
     * @param desktop the desktop being removed
     */
    public void cleanupFor(WorkspaceDesktop desktop) 
    {
    	DebugLogger.archiveLog("[WTR] - cleanup for: "
    			+ desktop.getWorkspaceName());
    	
        try 
        {
        	// if we did not prepared any frame for externalization
            if(this.externalizedFrames == null) 
            {
                return;
            }

            ObjectList toRemove = null;
            
            // try to collect the keys of the entries referencing the
            // externalized frames to be removed together with the given desktop
            synchronized(this.externalizedFrames)
            {
                // Keys are collected first and removed afterwards, so the map is not changed while
                // it is being iterated.
                for(Iterator iter = this.externalizedFrames.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    ExternalizedFrame frame = (ExternalizedFrame)entry.getValue();
                    
                    if(frame.getDesktop() == desktop)
                    {
                    	if(toRemove == null) 
                        {
                            // Created only on the first match, so a desktop with no externalized
                            // frames allocates nothing.
                            toRemove = new ObjectList(5);
                        }
                    	
                        toRemove.add(entry.getKey());
                    }
                }
            }
            
            // Removal happens outside the lock; each Hashtable.remove call is synchronized on its
            // own.
            if(toRemove != null) 
            {
                for(int i = 0; i < toRemove.size(); i++) 
                {
                    InternalFrameIdentifier id = (InternalFrameIdentifier)toRemove.get(i);
                    ExternalizedFrame frame = (ExternalizedFrame)this.externalizedFrames.remove(id);
                    
                    // The entry may already be gone, for example after an internalize that came in
                    // between.
                    if(frame != null)
                    {
                        frame.release();
                    }
                }

                toRemove.release();
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "WTR - cleanup for: " + desktop.getWorkspaceName());
        }
    }
    
    /**
     * Called to record the state of the frame being externalized.
     * 
     * @param frame the frame about to be externalized 
     */
    public void prepareExternalize(ContentFrame frame) 
    {
    	CVS.util.DebugLogger.archiveLog("[WTR] - prepare to externalize frame: " + frame.getTitle());
    	
        try 
        {
            InternalFrameIdentifier id = FrameIdentifierResolver.getInstance().identify(frame);
            WorkspaceDesktop src = (WorkspaceDesktop)frame.getDesktopPane();
            
            // The desktop state is saved before the entry is stored, so every entry in the map
            // holds saved state. Saving again for the same frame identifier replaces the earlier
            // entry.
            ExternalizedFrame ef = new ExternalizedFrame(this, src);
            // sets the autoArrange flag, the current template, and the statude
            // auxiliary object
            ef.saveState();
            
            // create this supporting object only on the first call
            if(this.externalizedFrames == null) 
            {
                this.externalizedFrames = new Hashtable(5);
            }
            
            // The map is created lazily with room for 5 entries.
            this.externalizedFrames.put(id, ef);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "WTR - prepare to externalize frame: " + frame.getTitle());
        }
    }
    
	/**
	 * Executed when a frame has been externalized.
	 * 
	 * @param frame the newly externalized frame
	 */
	public void onFrameExternalized(ExternalFrame2 frame) 
	{
		CVS.util.DebugLogger.archiveLog("[WTR] - frame externalized: "
				+ frame.getTitle());
	}
    
    /**
     * Called when a frame is about to be internalized. Note that the state
     * is restored by onFrameInternalized (see below).
     * 
     * @param frame the reference to the frame about to be internalized
     */
    public void onPrepareInternalize(ExternalFrame2 frame) 
    {
    	CVS.util.DebugLogger.archiveLog("[WTR] - prepare to internalize frame: " + frame.getTitle());
    	// Allows exactly one following onFrameInternalized call to restore state.
    	this.pendingInternalize = true;
    }
    
    /**
     * Executed after a frame has been internalized.
     * 
     * @param theOldFrame reference to the frame that has been internalized
     */
    public void onFrameInternalized(ContentFrame theOldFrame) 
    {
		CVS.util.DebugLogger.archiveLog("[WTR] - frame internalized: "
				+ theOldFrame.getTitle());
    	
        try 
        {
        	// if we can't find the matching externalize request then just leave
            if(!this.pendingInternalize) 
            {
                return;
            }
            
            // The flag is cleared before any lookup, so it is used up even when no matching entry
            // is found.
            this.pendingInternalize = false;
            
            // if we did not prepared any frame for externalization
            if(this.externalizedFrames == null) 
            {
                return;
            }
            
            InternalFrameIdentifier id = FrameIdentifierResolver.getInstance().identify(theOldFrame);

            // Removing the entry means a second internalize of the same frame finds nothing to
            // restore.
            ExternalizedFrame frame = (ExternalizedFrame)this.externalizedFrames.remove(id);
            
            if(frame == null) 
            {
                return;
            }
            
            // restoreState must come before release, because release drops the desktop reference.
            frame.restoreState();
            frame.release();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "WTR - frame internalized: " + theOldFrame.getTitle());
        }
    }
    
    /**
     * True if the next call onFrameInternalized should actually restore
     * the state of the internalized frame. This is done so that unwanted calls
     * to onFrameInternalized do not cause trouble.
     */
    private boolean pendingInternalize;

    /**
     * Maps the identifiers of externalized frames to the saved state of
     * the desktops they came from.
     */
    private Hashtable externalizedFrames;
    
    /**
     * Volatile, for the double-checked locking in getInstance().
     */
    private static volatile ExternalFrameManager2 instance = null;
}
