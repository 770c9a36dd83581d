/*
 * Records an external frame's content type, title, bounds, maximized state and group settings at
 * construction. It also backs up the frame's content pane through ExternalFrameBackupManager and
 * keeps the returned value as contentPaneType. Getters expose these values to undo actions;
 * CloseExternalFrameAction, for example, matches windows by title and frame id.
 */
package CVS.M.undo;

import CVS.LifecycleObject;
import CVS.M.linked.FrameGroupManager;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.MaximizedState;
import CVS.xml.XmlNode;

import java.awt.Rectangle;

public class ExternalFrameState extends LifecycleObject {

    private String frameId;
    private String title;
    private Rectangle bounds;
    private MaximizedState state;
    private String contentPaneType;
    private XmlNode settings;

    public ExternalFrameState(ExternalFrame2 frame) {
        this.frameId = frame.getActiveContent().getFrameType();
        this.title = frame.getTitle();
        this.state = frame.getMaximizedState();
        this.bounds = frame.getBounds();

        // backup content pane for frame
        contentPaneType = ExternalFrameBackupManager.getInstance().backupFrame(frame);

        settings = FrameGroupManager.createGroupSettings(frame);
    }

    @Override
    public void release() {
        // A second release returns early, so super.release runs only once.
        if (isReleased2()) {
            return;
        }

        super.release();

        // Only settings is cleared; the other fields stay readable after release.
        settings = null;
    }

    public String getTitle() {
        return title;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public MaximizedState getState() {
        return state;
    }

    public String getFrameId() {
        return frameId;
    }

    public String getContentPaneType() {
        return contentPaneType;
    }

    public XmlNode getSettings() {
        return settings;
    }
}
