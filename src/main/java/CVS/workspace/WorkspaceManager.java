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
    * The boolean is passed along when a frame is attached; removeFrame takes no such flag.
    */
   void attachFrame(ExternalFrame2 workspace, boolean owner);

   void removeFrame(ExternalFrame2 workspace);

   /**
    * Returns a raw Iterator, so callers cast each element themselves.
    */
   Iterator iterateFrames();

   FrameGroupManager getGroupManager();

   public XmlNode getSettingsNode();

   //find existing frames by id; return list of applicable frames
   public ArrayList findFrames(XmlNode source);

   void flush();

   /**
    * Loads specified frame (or creates it if necessary).
    * 
    * @param workspaceId Workspace Id
    * @param frameId Frame Id
    * @param blueprint Frame Descriptor
    * @param where Window Placement
    * @return Loaded Frame
    */
   ExternalFrame2 openFrame(String workspaceId, String frameId, Descriptor blueprint, WindowPlacement where);

   /**
    * Frames are identified by string id, and this call moves a frame from one id to another.
    */
   void renameFrame(String fromId, String toId);

   void closeWorkspace();

   public ExternalFrame2 createFrame(String name, Descriptor blueprint, WindowPlacement where);

   public ExternalFrame2 createFrameIfAbsent(String name, Descriptor blueprint, WindowPlacement where);

   /**
    * Returns a raw Vector, so callers cast its elements.
    */
   Vector filterFrames(ObjectList widgets, SettingChangeListener listener, ConfirmDialog requestor);
}
