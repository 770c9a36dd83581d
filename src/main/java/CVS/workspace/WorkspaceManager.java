package CVS.workspace;

import CVS.collections.ObjectList;
import load.descriptors.Descriptor;
import CVS.M.linked.FrameGroupManager;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles loading of workspaces.
 */
public interface WorkspaceManager
{
    /**
     * Redefines current workspace.
     */
   void reloadWorkspace();

   /**
    * A frame was closed: it leaves the list, and with unregister also the group manager.
    */
   void frameClosed(ExternalFrame2 workspace, boolean unregister);

   void addFrame(ExternalFrame2 workspace);

   /**
    * Returns a raw Iterator, so callers cast each element themselves.
    */
   Iterator iterateFrames();

   FrameGroupManager getGroupManager();

   public XmlNode toState();

   //creates the frames saved by toState; returns the frames loaded
   public ArrayList restoreFrames(XmlNode source);

   void reloadFrames();

   /**
    * Loads specified frame (or creates it if necessary).
    * 
    * @param workspaceId Workspace Id
    * @param frameId Frame Id
    * @param blueprint Frame Descriptor
    * @param where Window Placement
    * @return Loaded Frame
    */
   ExternalFrame2 createExternalFrame(String workspaceId, String frameId, Descriptor blueprint, WindowPlacement where);

   /**
    * Opens a new frame showing the content id, undoably.
    */
   void openFrame(String frameId, String contentId);

   void closeWorkspace();

   public ExternalFrame2 findVisibleFrame(String name, Descriptor blueprint, WindowPlacement where);

   public ExternalFrame2 findAndActivateFrame(String name, Descriptor blueprint, WindowPlacement where);

   /**
    * Returns a raw Vector, so callers cast its elements.
    */
   Vector updateFrameTitles(ObjectList widgets, SettingChangeListener listener, ConfirmDialog requestor);
}
