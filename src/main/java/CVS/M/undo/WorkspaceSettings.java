/*
 * A singleton that snapshots a desktop's layout to an XML file and later rebuilds it.
 * saveWorkspace writes a workspace root holding the auto-arrange flag, a frames element and the
 * template, if any. The frames element has one child per frame, carrying the layout key as
 * character data plus title, type, bounds, selection and maximized state. The file is numbered,
 * sits under the working folder's settings/undo directory, and its path is returned. loadWorkspace
 * reads the file back, adds each frame to the given desktop, restores content by layout key, sets
 * template and auto-arrange, and defers maximized states to MaximizedStateRestorer. Failures are
 * reported, never thrown.
 */
package CVS.M.undo;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.ContentFrame;
import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceTemplate;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Rectangle;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

class WorkspaceSettings {

    /**
     * The file-name suffix for undo snapshots, incremented on every save of the single instance,
     * giving workspace_0.xml, workspace_1.xml and so on.
     */
    private int saveCounter = 0;
    private static volatile WorkspaceSettings instance = null;

    /**
     * Double-checked lazy creation. The volatile field makes the second null check see a fully
     * constructed instance.
     */
    public static WorkspaceSettings getInstance() {
        if (instance == null) {
            synchronized (WorkspaceSettings.class) {
                if (instance == null) {
                    instance = new WorkspaceSettings();
                }
            }
        }

        return instance;
    }

    /**
     * This method saves the settings for the workspace given as parameter
     *
     * @param ws workspace to save the settings to
     * @return path where the file with the settings is saved
     */
    public String saveWorkspace(WorkspaceDesktop ws) {
        try {
            // create settings xml file
            XmlNode settingsRoot = new XmlNode("workspace");
            settingsRoot.setAttribute("autoarrange", String.valueOf(ws.isAutoArrange()));

            //add the frames from the workspace
            XmlNode framesElement = new XmlNode("frames");

            // save the settings for each frame of the workspace
            ContentFrame[] frames = ws.getFramesArray();
            for (int i = 0; i < frames.length; i++) {
                ContentFrame frame = frames[i];
                // The descriptor supplies every value written below for this frame.
                InternalFrameDescriptor internalFrameInfo = new InternalFrameDescriptor(frame);
                XmlNode child = new XmlNode("frame");

                // The layout key is stored as character data. loadWorkspace reads it back with
                // getValue and passes it to InternalFrameBackupManager.restoreFrame.
                child.setCdata(internalFrameInfo.getLayoutKey());

                child.setAttribute("title", internalFrameInfo.getTitle());
                child.setAttribute("type", internalFrameInfo.getContainerId());
                child.setAttribute("x", String.valueOf(internalFrameInfo.getBounds().x));
                child.setAttribute("y", String.valueOf(internalFrameInfo.getBounds().y));
                child.setAttribute("width", String.valueOf(internalFrameInfo.getBounds().width));
                child.setAttribute("height", String.valueOf(internalFrameInfo.getBounds().height));
                // The titlebar attribute comes from isSelected. loadWorkspace reads it back as
                // title-bar visibility, where only "OFF" hides the bar.
                child.setAttribute("titlebar", internalFrameInfo.isSelected() ? "ON" : "OFF");

                // Any state other than the three listed leaves extended null. loadWorkspace maps a
                // missing or unknown value back to MAXIMIZED_NONE.
                String extended = null;
                MaximizedState state = internalFrameInfo.getMaximizeState();
                if (state == MaximizedState.MAXIMIZED_BOTH) {
                    extended = "max_both";
                } else if (state == MaximizedState.MAXIMIZED_WIDTH) {
                    extended = "max_width";
                } else if (state == MaximizedState.MAXIMIZED_HEIGHT) {
                    extended = "max_height";
                }
                child.setAttribute("extended", extended);

                framesElement.addChild(child);
            }

            settingsRoot.addChild(framesElement);

            // save template
            WorkspaceTemplate template = ws.getCurrentTemplate();
            if (template != null) {
                settingsRoot.addChild(template.toElement());
            }

            // saveCounter++ uses the current value before incrementing, so the first save writes
            // workspace_0.xml, the second workspace_1.xml.
            String path = CVSApplication.getWorkingFolder() + File.separator + "settings" + File.separator + "undo" + File.separator + "workspace_" + (saveCounter++) + ".xml";
            XmlFile layoutFile = new XmlFile(path);

            layoutFile.saveWithRetry(settingsRoot, true);
            layoutFile.deleteOnExit();
            return path;
        } catch (Throwable e) {
            // Any Throwable, including Errors, is reported and null is returned. A caller that
            // stores this null later gets a no-op from loadWorkspace.
            ErrorReporter.report(e, getClass(), "save settings for workspace");
        }
        return null;
    }

    /**
     * This method loads the settings from the file to workspace given as parameter
     *
     * @param fileName path to the file with the settings
     * @param ws       workspace to load the settings to
     */
    public void loadWorkspace(String fileName, WorkspaceDesktop ws) {
        // A null path, as returned by a failed save, leaves the desktop unchanged.
        if (null == fileName) {
            return;
        }

        // get settings from the xml file
        XmlFile layoutFile = null;
        XmlNode settingsRoot = null;
        try {
            layoutFile = new XmlFile(fileName);
            settingsRoot = layoutFile.load();
            // A load that yields no root element leaves the desktop unchanged.
            if (null == settingsRoot) {
                return;
            }
            // The map is created only when some frame is maximized, so a layout with no maximized
            // frames schedules no restorer.
            HashMap maxedStates = null;

            // Load saved settings for the workspace frames
            // Get frames...
            XmlNode framesElement = settingsRoot.getChild("frames");
            Vector childNodes = (framesElement == null) ? null : framesElement.getChildren();
            if (childNodes != null) {
                // ...and insert them into the workspace
                for (int i = 0; i < childNodes.size(); i++) {
                    XmlNode node = (XmlNode) childNodes.elementAt(i);

                    String containerId = node.getAttribute("type");
                    String title = node.getAttribute("title");
                    String layoutKey = node.getValue();

                    // A missing or non-numeric bound makes parseInt throw NumberFormatException.
                    // The outer catch reports it and ends the load partway, and any frames already
                    // added stay on the desktop.
                    int x = Integer.parseInt(node.getAttribute("x"));
                    int y = Integer.parseInt(node.getAttribute("y"));
                    int width = Integer.parseInt(node.getAttribute("width"));
                    int height = Integer.parseInt(node.getAttribute("height"));

                    // The title bar defaults to visible; only the exact string "OFF" hides it, so
                    // a missing attribute or "ON" both show it.
                    boolean titleVisible = true;
                    String titleBarVisible = node.getAttribute("titlebar");
                    if (null != titleBarVisible && titleBarVisible.equals("OFF")) {
                        titleVisible = false;
                    }

                    MaximizedState extendedState = MaximizedState.MAXIMIZED_NONE;
                    String extendedString = node.getAttribute("extended");
                    if (extendedString != null) {
                        if (extendedString.equals("max_both")) {
                            extendedState = MaximizedState.MAXIMIZED_BOTH;
                        } else if (extendedString.equals("max_width")) {
                            extendedState = MaximizedState.MAXIMIZED_WIDTH;
                        } else if (extendedString.equals("max_height")) {
                            extendedState = MaximizedState.MAXIMIZED_HEIGHT;
                        }
                    }

                    Rectangle bounds = new Rectangle(x, y, width, height);

                    InternalFrameDescriptor internalFrameInfo = new InternalFrameDescriptor(containerId, title, bounds, extendedState, titleVisible, layoutKey);

                    ContentFrame frame = ws.addFrameWithBounds(internalFrameInfo.getContainerId(), internalFrameInfo.getTitle(), internalFrameInfo.getBounds());

                    // When addFrameWithBounds returns null, that frame's title bar, state and
                    // content are skipped and the loop moves on.
                    if (frame != null) {
                        frame.setTitleBarVisible(titleVisible);

                        if (extendedState != MaximizedState.MAXIMIZED_NONE) {
                            if (maxedStates == null) {
                                maxedStates = new HashMap(1);
                            }

                            // Frames are grouped by state. For example, two max_both frames and
                            // one max_width frame give a two-entry map whose lists hold 2 and 1
                            // frames.
                            ObjectList maxedFrames = (ObjectList) maxedStates.get(extendedState);
                            if (maxedFrames == null) {
                                maxedFrames = new ObjectList(1);
                                maxedStates.put(extendedState, maxedFrames);
                            }

                            maxedFrames.add(frame);
                        }
                        // Content is restored only after the frame exists and has been grouped,
                        // using the key saved in its character data.
                        InternalFrameBackupManager.getInstance().restoreFrame(internalFrameInfo.getLayoutKey(), frame);
                    }
                }
            }

            // load template
            XmlNode templateNode = settingsRoot.getChild("template");
            if (templateNode != null) {
                WorkspaceTemplate template = new WorkspaceTemplate(templateNode);
                ws.setTemplate(template);
            }

            // Boolean.parseBoolean returns false for a missing attribute, so a file without
            // autoarrange turns auto-arrange off.
            ws.setAutoArrange(Boolean.parseBoolean(settingsRoot.getAttribute("autoarrange")));

            // maximized states are applied later, once the frames are laid out
            if (maxedStates != null) {
                // The restorer is queued with invokeLater, so states are set after this method has
                // finished adding frames and setting auto-arrange; the restorer then releases the
                // lists and clears the map.
                SwingUtils.invokeLater(new MaximizedStateRestorer(this, maxedStates));
            }
        } catch (Throwable e) {
            // Any failure is reported, and changes already made to the desktop stay applied.
            ErrorReporter.report(e, getClass(), "load settings to workspace");
        }

    }

    /**
     * Private constructor.
     */
    private WorkspaceSettings() {
    }
}
