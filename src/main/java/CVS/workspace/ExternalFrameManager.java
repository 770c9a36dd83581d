/*
 * Tracks the workspace's external frames in a Vector in creation order and keeps that list in step
 * with the group manager. Frames enter through createFrameImpl or addFrame, which register them
 * and set this manager as their close listener, and leave through frameClosed. The list drives
 * saving, restoring, concurrent reloading, hiding, title updates and lookups by content.
 * reloadWorkspace updates every frame and then drops the list and the collaborators, so no call
 * that reaches them may follow it.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.GeneralSettings;
import load.descriptors.Descriptor;
import CVS.M.linked.FrameGroupManager;
import CVS.M.undo.CloseExternalFrameAction;
import CVS.M.undo.ExternalFrameState;
import CVS.M.undo.OpenExternalFrameAction;
import CVS.collections.ObjectList;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.TaskRunner;
import CVS.xml.XmlNode;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

class ExternalFrameManager implements WorkspaceManager {

    private FrameGroupManager frameStore;
    /**
     * Raw Vector of ExternalFrame2 objects. Its order sets the order of saved children and which
     * frame a lookup finds first.
     */
    private java.util.Vector frames;
    /**
     * Name registry handed to each new frame and asked by updateFrameTitles whether a title is
     * taken.
     */
    private FrameNameRegistry settings;
    private FrameStateChangeListener frameListener;

    public ExternalFrameManager(SettingsStore settingsStore, FrameNameRegistry settings,
                                FrameGroupManager frameStore, FrameStateChangeListener frameListener) {
        // Paired with onInstanceReleased in finalize.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());

        frames = new java.util.Vector();
        this.settings = settings;
        this.frameStore = frameStore;
        this.frameListener = frameListener;
    }

    @Override
    public void reloadWorkspace() {
        // Each frame is updated before the list is cleared. Afterwards the fields are null, so
        // later calls that reach them throw NullPointerException.
        for(int i = 0; i < frames.size(); i++) {
            ((ExternalFrame2) frames.elementAt(i)).updateContent();
        }
        frames.clear();
        settings = null;
        frameListener = null;
        frameStore = null;
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    @Override
    public void addFrame(ExternalFrame2 frame) {
        // Unlike createFrameImpl, this adds no frameListener and neither places nor shows the
        // frame.
        frameStore.registerExternalFrame(frame);
        frame.setCloseListener(this);

        frames.addElement(frame);
    }

    @Override
    public void frameClosed(ExternalFrame2 frame, boolean unregister) {
        // The frame leaves the list either way. removeElement drops only its first occurrence and
        // does nothing if the frame is absent.
        if(unregister) {
            frameStore.unregisterFrame((WorkspaceFrame) frame);
        }
        frames.removeElement(frame);
    }

    @Override
    public Iterator iterateFrames() {
        // Returns the live, fail-fast Vector iterator. Adding or closing a frame while iterating
        // makes the next step throw ConcurrentModificationException.
        return frames.iterator();
    }

    @Override
    public FrameGroupManager getGroupManager() {
        return frameStore;
    }

    @Override
    public XmlNode toState() {
        // One child per frame, in list order. With no frames the node has no children.
        XmlNode node = new XmlNode("externalFrames");

        for(int i = 0; i < frames.size(); i++) {
            node.addChild(((ExternalFrame2) frames.elementAt(i)).saveState());
        }

        return node;
    }

    @Override
    public ArrayList restoreFrames(XmlNode node) {
        ArrayList loadedFrames = new ArrayList();
        // A null node yields an empty list.
        if(node != null) {
            java.util.Vector externalFrames = node.getChildren();

            for(int i = 0; i < externalFrames.size(); i++) {
                try {
                    XmlNode child = (XmlNode) externalFrames.elementAt(i);
                    // The "id" attribute becomes the content id, the frame id is empty and the
                    // frame is not shown at startup. loadState reports its own failures. Any
                    // failure is reported and skips only that child.
                    ExternalFrame2 frame = createFrameImpl("", child.getAttribute("id"), null, null, false);
                    if(frame != null) {
                        // createFrameImpl has already registered and tracked the frame. If
                        // loadState throws, the frame stays managed but is left out of the
                        // returned list.
                        frame.loadState(child);
                        loadedFrames.add(frame);
                    }
                } catch(Throwable exc) {
                    ErrorReporter.report(exc, getClass(), "restore external frame");
                }
            }
        }

        return loadedFrames;
    }

    @Override
    public void reloadFrames() {
        // One FrameReloadTask per frame. A failing cast or task creation is reported and skips
        // only that frame.
        TaskRunner taskExecutor = new TaskRunner();
        for(int i = 0; i < frames.size(); i++) {
            try {
                WorkspaceFrame frame = (WorkspaceFrame) frames.elementAt(i);
                taskExecutor.addTask(new FrameReloadTask(this, frame));
            } catch(Throwable error) {
                ErrorReporter.report(error, getClass(), "populate executor with the reload tasks");
            }
        }
        taskExecutor.runConcurrently();
        taskExecutor.release();
    }

    /**
     * Shown at startup, with no binding and no placement.
     */
    public ExternalFrame2 createDefaultFrame(String frameId, String contentId) {
        return createExternalFrame(frameId, contentId, null, null);
    }

    @Override
    public ExternalFrame2 createExternalFrame(String frameId, String viewId, Descriptor binding, WindowPlacement placement) {
        return createFrameImpl(frameId, viewId, binding, placement, true);
    }

    private ExternalFrame2 createFrameImpl(String frameId, String contentId, Descriptor binding, WindowPlacement placement, boolean showAtStartup) {
        // The frame is built with the main workspaces frame's graphics configuration. The usable
        // bounds below are read from the frame's own configuration.
        GraphicsConfiguration config = CVSApplication.getInstance().getWorkspacesFrame().getGraphicsConfiguration();
        ExternalFrame2 frame = new ExternalFrame2(config, frameId, contentId, binding, settings, showAtStartup);
        // Here the pane is used only for its default width and height.
        AbstractContentPane contentPane = ContentPaneManager.ensureInstance().getOrCreatePane(contentId);

        //set frame size;
        ScreenHelper screenHelper = ScreenHelper.getInstance();
        Rectangle bounds = screenHelper.getUsableBounds(frame.getGraphicsConfiguration());

        // This local shadows the registry field, which was already passed to the frame constructor
        // above.
        GeneralSettings settings = GeneralSettings.getInstance();

        // Without the maximize setting, the content pane's default size is used with each side
        // clamped to the usable area. With usable 1280x720 and default 1400x900 this gives
        // 1280x720.
        if(!(Boolean) settings.getProperties().getProperty("Maximize the new external frames").getValue()) {
            if(bounds.height < contentPane.getDefaultHeight()) {
                frame.setBounds(bounds.x, bounds.y, Math.min(bounds.width, contentPane.getDefaultWidth()), bounds.height);
            } else if(bounds.width < contentPane.getDefaultWidth()) {
                // Reached only when the height fits. Usable 1280x1024 with default 1400x900 gives
                // 1280x900.
                frame.setBounds(bounds.x, bounds.y, bounds.width, contentPane.getDefaultHeight());
            } else {
                frame.setBounds(bounds.x, bounds.y, contentPane.getDefaultWidth(), contentPane.getDefaultHeight());
            }
        }

        // Listeners are attached before placement and showing. The frame is registered and added
        // to the list only after showFrame returns, so a failure before that leaves it untracked.
        frame.addListener(frameListener);
        frame.setCloseListener(this);
        frame.placeAt(placement);
        frame.showFrame();

        frameStore.registerExternalFrame(frame);
        frames.addElement(frame);

        return frame;
    }

    @Override
    public void openFrame(String frameId, String contentId) {
        // Builds one ExternalFrameState of the new frame, wraps it in both a close and an open
        // action, and hands the pair to the undo manager.
        ExternalFrame2 frame = createDefaultFrame(frameId, contentId);

        frame.requestLayout();
        ExternalFrameState state = new ExternalFrameState(frame);
        CloseExternalFrameAction close = new CloseExternalFrameAction(state);
        OpenExternalFrameAction open = new OpenExternalFrameAction(state);
        UndoManager.ensureInstance().addUndoable(close, open);
    }

    @Override
    public void closeWorkspace() {
        // Only hides the frames; they stay in the list and stay registered.
        for(int i = 0; i < frames.size(); i++) {
            ((ExternalFrame2) frames.elementAt(i)).setVisible(false);
        }
    }

    @Override
    public ExternalFrame2 findVisibleFrame(String viewId, Descriptor descriptor, WindowPlacement placement) {
        // The first match in list order wins. A hidden match is placed before it is raised; a
        // visible one keeps its position. Returns null when nothing matches.
        for(int i = 0; i < frames.size(); i++) {
            ExternalFrame2 frame = (ExternalFrame2) frames.elementAt(i);

            if(frame.matchesContent(viewId, descriptor)) {
                if(!frame.isVisible()) {
                    frame.placeAt(placement);
                }
                frame.toFront();
                return frame;
            }
        }

        return null;
    }

    @Override
    public ExternalFrame2 findAndActivateFrame(String viewId, Descriptor descriptor, WindowPlacement placement) {
        // Matches on the content id only. The first match is always re-placed, gets the descriptor
        // added to its active content, and is raised.
        for(int i = 0; i < frames.size(); i++) {
            ExternalFrame2 frame = (ExternalFrame2) frames.elementAt(i);

            if(frame.hasContentId(viewId)) {
                frame.placeAt(placement);
                frame.getActiveContent().addAction(descriptor);
                frame.toFront();
                return frame;
            }
        }

        return null;
    }

    @Override
    public Vector updateFrameTitles(ObjectList underlyings, SettingChangeListener listener, ConfirmDialog dialog) {
        // Not reset per frame, so each title is computed from the panes of that frame and of every
        // earlier frame.
        java.util.Vector contentPanes = new java.util.Vector();
        // One try covers the whole loop. A failure is reported, the remaining frames are skipped,
        // and the panes gathered so far are returned.
        try {
            for(int i = 0; i < frames.size(); i++) {
                ExternalFrame2 frame = (ExternalFrame2) frames.elementAt(i);
                contentPanes.addAll(frame.queryContent(underlyings, listener));
                String newTitle = TitleFormatter.getInstance().getTitle(contentPanes, underlyings,
                                                                        frame.getTitle());
                // There is no prompt when the formatter returns null or the registry reports the
                // title as taken. The title changes only after confirmation.
                if(newTitle != null && !settings.isTaken(newTitle)) {
                    dialog.showMessage("Do you want to change frame title \"" + frame.getTitle() +
                                   "\"\nto \"" + newTitle + "\" ?");
                    if(dialog.isConfirmed()) {
                        frame.setTitle(newTitle);
                    }
                }
            }
        } catch(Throwable error) {
            ErrorReporter.report(error, getClass(), "Change contract month in external frames");
        }

        return contentPanes;
    }

}
