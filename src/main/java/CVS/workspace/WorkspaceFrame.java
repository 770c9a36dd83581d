/*
 * Describes a frame hosted in a workspace: its title, position and size, and the content pane it
 * shows. It also covers the state it saves to and loads from XML, its membership in linked groups
 * with title listeners, and the font and mouse-hover callbacks the workspace drives.
 */
package CVS.workspace;

import CVS.collections.ObjectListView;
import load.descriptors.Descriptor;
import CVS.M.linked.FrameTitleListener;
import CVS.M.linked.LinkedGroup;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

public interface WorkspaceFrame {
    
    public String getTitle();
   
    public void setTitle(String title);

    public void setTitleSuffix(String title);

    public void setDescriptor(Descriptor descriptorizable);
    
    public int getX();
    
    public int getY();
    
    public Dimension getSize();

    /**
     * "internal", "persistent" or "external".
     */
    public String getFrameType();
    
    void updateContent();

    void releaseFrame();

    String getContentId();
    
    void setBounds(int x, int y, int w, int h);

    /**
     * Paired with saveState, which returns the frame's state as an XML node.
     */
    void loadState(XmlNode stateData);
    
    XmlNode saveState();
    
    void setContent(AbstractContentPane panel);
    
    /**
     * Switches the shown content to the given id; the flag says whether focus is set up in the new
     * content.
     */
    void changeContent(String id, boolean initFocus);
    
    void openContentWithId(String id, String name, String tag, boolean b);
    
    boolean isVisibleFrame();
    
    void closeFrame(String id, boolean bInternalEvent); 
    
    /**
     * Reports which dimensions are maximized, with MAXIMIZED_NONE for a frame that is not
     * maximized.
     */
    MaximizedState getMaximizedState();

    AbstractContentPane getContent();
    
    ProgressCallback getProgressCallback();
    
    String getWorkspaceName();
    
    boolean isWorkspaceActive();

    boolean isWorkspaceLocked();
    
    Component getGlassComponent();
    
    public void onMouseEnter();
    
    public void onMouseExit();
    
    public void clearState();
    
    public void setGroup(LinkedGroup group);
    
    /**
     * Unlike setGroup, this takes a group by name together with an automatic group.
     */
    public void setGroupNamed(String group, LinkedGroup autoGroup);
        
    public void addGroup(LinkedGroup group);
    
    public void removeGroup(LinkedGroup group);
    
    public void setDefaultGroup(LinkedGroup group);
    
    public ObjectListView getGroupList();
    
    public LinkedGroup getMasterGroup();
    
    public LinkedGroup getLinkedGroup();
    
    public LinkedGroup findGroup(String name);

    public LinkRole getLinkRole();
    
    /**
     * Listeners added here are the ones that receive the commands passed to notifyTitleChanged.
     */
    public void addGroupListener(FrameTitleListener listener);

    public void removeGroupListener(FrameTitleListener listener);

    /**
     * Passes a title bar command to the registered title listeners.
     */
    public void notifyTitleChanged(String command);
    
    public Component getComponent();
    
    public void applyFont(Font font);
}
