/*
 * Workspace desktop that keeps a shared frame group manager in step with its frames. Each override
 * first lets the base desktop do its work and then reports the same event to the manager. Adding a
 * frame registers it as internal, and detaching or removing one unregisters it. Empty slots
 * register and unregister persistent content ids, and changes between internal and persistent are
 * forwarded. On release every remaining frame is unregistered, and saved group settings are handed
 * to the manager when settings load.
 */
package CVS.workspace;

import CVS.M.linked.FrameGroupManager;
import CVS.xml.XmlNode;

import java.awt.Rectangle;

public class GroupedWorkspaceWindow extends WorkspaceDesktop {

    /** grouping/linking state manager */
    private FrameGroupManager groupManager;

    public GroupedWorkspaceWindow(String windowId, String relativePath,
            SettingsStore settings, FrameNameRegistry nameRegistry,
            FrameCloseListener frameCloseListener, FrameCollection fc, FrameStateChangeListener stateListener, 
            WorkspaceView view, 
            FrameGroupManager groupManager) {

        super(windowId, relativePath, settings, nameRegistry, frameCloseListener, fc, stateListener, view);
        
        this.groupManager = groupManager;
    }
    
    @Override
    public void release() {
        // Repeated releases do nothing, so frames are unregistered only once.
        if (isReleased()) return;
        
        // remove all frames from the manager
        final ContentFrame[] frames = getFramesArray();
        for (int i = 0; i < frames.length; i++) {
            // Frame types are matched as "internal" or "persistent", and frames of any other type
            // are left alone. Internal frames are unregistered by object, persistent ones by
            // content id.
            if (frames[i].getFrameType() == "internal") {
                groupManager.unregisterFrame((WorkspaceFrame)frames[i]);
            } else if (frames[i].getFrameType() == "persistent") {
                groupManager.unregisterPersistentFrame(frames[i].getContentId());
            }
        }
        
        // The manager is cleared of this window's frames before the base class releases the
        // window.
        super.release();
    }

    @Override
    public void queueFrameAdd(boolean restoring, ContentFrame frame) {
        super.queueFrameAdd(restoring, frame);

        groupManager.registerInternalFrame(frame);
    }
    
    @Override
    public void detachFrame(ContentFrame frame) {
        super.detachFrame(frame);
                
        groupManager.unregisterFrame((WorkspaceFrame)frame);
    }
    
    @Override
    public void removeFrame(ContentFrame frame) {
        super.removeFrame(frame);
        
        groupManager.unregisterFrame((WorkspaceFrame)frame);
    }
    
    @Override
    public void addEmptyFrameSlot(String contentId, Rectangle bounds, boolean activate) {
        super.addEmptyFrameSlot(contentId, bounds, activate);
        
        groupManager.registerPersistentFrame(contentId);
    }
    
    @Override
    public void removeFrameBounds(String contentId) {
        super.removeFrameBounds(contentId);
        
        groupManager.unregisterPersistentFrame(contentId);
    }
    
    @Override
    public void persistentToInternal(ContentFrame frame) {
        super.persistentToInternal(frame);
        
        groupManager.persistentToInternal(frame);
    }
    
    @Override
    public void internalToPersistent(ContentFrame frame) {
        super.internalToPersistent(frame);
        
        groupManager.internalToPersistent(frame);
    }
    
    @Override
    public XmlNode saveSettings(XmlNode parent) {
        XmlNode result = super.saveSettings(parent);
        
        return result;
    }
    
    @Override
    public void loadSettings(XmlNode settings) {
        super.loadSettings(settings);
                
        // The "groups" child is optional; when it is absent the manager receives nothing.
        XmlNode groupsNode = settings.getChild("groups");
        if (groupsNode != null) {
            groupManager.queueSettings(groupsNode);
        }
    }
    
    /**
     * Returns the live manager held by this window, the same object passed to the constructor.
     */
    public FrameGroupManager snapshotFrames() {
        return groupManager;
    }
}
