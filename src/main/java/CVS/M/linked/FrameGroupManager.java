/*
 * Keeps a registry of workspace frames, both internal and external, and of the linked groups that
 * tie one master frame to any number of slave frames. Frames enter and leave through the register,
 * unregister, attach and detach calls. When a frame moves between internal and external form, its
 * group links are handed to the new frame object, and frames whose id is in the persistent set are
 * kept out of grouping. Group events from frames open dialogs that create, dissolve, join or leave
 * a group, and the first step of a new group is a FrameLinks definer. Groups are written to XML
 * and read back by matching master and slave frame names against registered frames, and almost
 * every change releases the current definer first.
 */
package CVS.M.linked;

import CVS.quotes.ServiceLocator;
import frame.groups.IconCache;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.ContentFrame;
import CVS.workspace.WorkspaceFrame;
import CVS.workspace.GroupedWorkspaceWindow;
import CVS.workspace.LinkRole;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.M.frame.group.FrameGroupDialogs;
import CVS.M.frame.group.ColorSource;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.AbstractContentPane;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

/**
 * Implements Refreshable only so that refresh can drop the pending group definer.
 */
public class FrameGroupManager extends LifecycleObject implements Refreshable {
    /**
     * One listener instance, built with a reference to this manager, is added to every frame that
     * joins the registry and removed from every frame that leaves it.
     */
    private GroupEventListener listener;
    /**
     * Group settings queued by queueSettings before loadGroups runs; null until the first queued
     * node, and set back to null once loadGroups has applied and released it.
     */
    private ObjectList pendingSettings;
    /**
     * Every live LinkedGroup owned by this manager; each has one master frame, and nextGroupId
     * derives new ids from the names stored here.
     */
    private ObjectList groups;
    /**
     * At most one FrameLinks exists at a time; it is released whenever registration or grouping
     * changes, because its candidate lists were built from the frames registered at creation time.
     */
    private FrameLinks groupDefiner;
    /**
     * Registered frames, tested for membership with indexOf and removed with removeIdentity, and
     * searched by their content frame name when groups are restored.
     */
    private ObjectList frames;
    /**
     * Ids of frames kept out of grouping; registerInternalFrame and the persistent switches check
     * getContentId, while attachFrame checks the content's getFrameName.
     */
    private HashSet persistentFrames;

    public FrameGroupManager() {
        listener = new GroupEventListener(this);
        groups = new ObjectList(1);
        frames = new ObjectList(1);
        persistentFrames = new HashSet(1);
    }

    @Override
    public void release() {
        // Makes release idempotent: a second call returns before touching the already released
        // lists.
        if (isReleased2()) {
            return;
        }
        releaseDefiner();
        persistentFrames.clear();
        frames.release();
        // Each group is released on its own before the list that holds them, so that group
        // resources are freed and not just dropped.
        for (LinkedGroup g : (Iterable<LinkedGroup>) groups) {
            g.release();
        }
        groups.release();
        listener = null;
        // ColorPalette and IconCache are shared singletons, so releasing this manager also resets
        // the palette and releases the icon cache for any other user of them.
        ColorPalette.reset();
        IconCache.releaseInstance();
        super.release();
    }
    
    public void registerInternalFrame(ContentFrame internalFrame) {
    	// When the FeatureGate check fails, registration is skipped and the frame stays outside
    	// all grouping.
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            // A frame already in the list is ignored, so the listener is never added to the same
            // frame twice.
            if (frames.indexOf(internalFrame) == -1) {
                // The definer's candidate lists no longer match the registry once a frame is
                // added, so it is discarded.
                releaseDefiner();
                // A persistent frame is not registered and gets no listener; it only receives
                // onMouseExit, where a normal frame receives onMouseEnter.
                if (persistentFrames.contains(internalFrame.getContentId())) {
                    internalFrame.onMouseExit();
                } else {
                    frames.add(internalFrame);
                    internalFrame.addGroupListener(listener);
                    internalFrame.onMouseEnter();
                }
            }
        } catch (Throwable ex) {
            // Any Throwable is reported and swallowed, so a failing frame never stops the caller.
            ErrorReporter.report(ex, getClass(), "register frame " + internalFrame.getTitle());
        }
    }

    public void registerExternalFrame(ExternalFrame2 externalFrame) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            // External frames skip the persistent-id check that internal frames go through.
            if (frames.indexOf(externalFrame) == -1) {
                releaseDefiner();
                frames.add(externalFrame);
                externalFrame.addGroupListener(listener);
                externalFrame.onMouseEnter();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "register frame " + externalFrame.getTitle());
        }
    }

    /**
     * Replaces a registered external frame with the internal frame that now shows its content on
     * targetWindow, then moves the external frame's group links to it. Unlike the register
     * methods, this has no FeatureGate check and no catch block.
     */
    public void attachFrame(ExternalFrame2 externalFrame, ContentFrame internalFrame, WorkspaceDesktop targetWindow) {
        releaseDefiner();
        // The external frame leaves the registry before the persistent check, so a persistent
        // frame ends up with neither form registered.
        frames.removeIdentity(externalFrame);
        externalFrame.removeGroupListener(listener);
        // For a persistent frame the internal frame is not registered and no group links are
        // moved.
        if (persistentFrames.contains(externalFrame.getContent().getFrameName())) {
            externalFrame.onMouseExit();
        } else {
            frames.add(internalFrame);
            internalFrame.addGroupListener(listener);
            // Only a GroupedWorkspaceWindow desktop supports grouping; on any other desktop the
            // frame's links are cut instead of moved.
            boolean groupingDisabled = !(targetWindow instanceof GroupedWorkspaceWindow);
            if (groupingDisabled) {
                internalFrame.onMouseExit();
            } else {
                internalFrame.onMouseEnter();
            }

            if (externalFrame.getGroupList() != null) {
                if (groupingDisabled) {
                    // A master on a desktop without grouping dissolves its whole group: every
                    // slave is unlinked on both sides, then the group is removed from the registry
                    // and released.
                    if (externalFrame.getLinkRole() == LinkRole.MASTER) {
                        LinkedGroup group = (LinkedGroup) externalFrame.getGroupList().first();
                        if (group != null) {
                            ObjectListView slaves = group.getSlaves();
                            if (slaves != null) {
                                for (WorkspaceFrame slave : (Iterable<WorkspaceFrame>) slaves) {
                                    group.removeSlave(slave);
                                    slave.removeGroup(group);
                                }
                            }
                            groups.removeIdentity(group);
                            group.release();
                        }
                    } else if (externalFrame.getLinkRole() == LinkRole.SLAVE) {
                        ObjectListView fromGroups = externalFrame.getGroupList();
                        if (fromGroups != null) {
                            for (LinkedGroup g : (Iterable<LinkedGroup>) fromGroups) {
                                g.removeSlave(externalFrame);
                                externalFrame.removeGroup(g);
                            }
                        }
                    }
                } else {
	                // On a grouped desktop the master role passes to the internal frame, and the
	                // master's first group becomes the internal frame's group.
	                String targetWindowName = targetWindow.getDesktopName();
	                if (externalFrame.getLinkRole() == LinkRole.MASTER) {
	                    LinkedGroup group = (LinkedGroup) externalFrame.getGroupList().first();
	                    if (group != null) {
	                        internalFrame.setGroup(group);
	                        group.setMasterFrame(internalFrame);
	                    }
	
	                    ObjectListView slaves = (group != null ? group.getSlaves() : null);
	                    if (slaves != null) {
	                        for (WorkspaceFrame slave : (Iterable<WorkspaceFrame>) slaves) {
	                            // A slave keeps its link if its workspace is inactive, if it is
	                            // external, or if it sits in the target workspace. For example,
	                            // with target "A", an active internal slave in "B" is unlinked
	                            // while one in "A" stays.
	                            if ((!slave.isWorkspaceActive() || slave.getFrameType().equals("external") || targetWindowName.equals(slave.getWorkspaceName()))) {
	                                continue;
	                            }
	                            slave.removeGroup(group);
	                            group.removeSlave(slave);
	                        }
	                    }
	                } else if (externalFrame.getLinkRole() == LinkRole.SLAVE) {
	                    ObjectListView fromGroups = externalFrame.getGroupList();
	                    // For a slave, each group is checked against where its master lives to
	                    // decide whether the internal frame inherits the link.
	                    for (LinkedGroup group : (Iterable<LinkedGroup>) fromGroups) {
	                        if (group != null) {
	                            WorkspaceFrame master = group.getMasterFrame();
	                            // If the master is external, the internal frame takes the external
	                            // frame's place as slave. If the master is internal but its
	                            // workspace is inactive, the external frame is only dropped and
	                            // the internal frame is not linked.
	                            if (!master.isWorkspaceActive() || master.getFrameType().equals("external")) {
	                                if (master.getFrameType().equals("external")) {
	                                    group.removeSlave(externalFrame);
	                                    group.addSlave(internalFrame);
	                                    internalFrame.addGroup(group);
	                                } else {
	                                    group.removeSlave(externalFrame);
	                                }
	                            } else {
	                                // For an active internal master, the internal frame inherits
	                                // the link only when the master is in the target workspace;
	                                // otherwise the external frame is just dropped.
	                                if (targetWindowName.equals(master.getWorkspaceName())) {
	                                    group.removeSlave(externalFrame);
	                                    group.addSlave(internalFrame);
	                                    internalFrame.addGroup(group);
	                                } else {
	                                    group.removeSlave(externalFrame);
	                                }
	                            }
	                        }
	                    }
	                }
                }
            }
        }
    }

    /**
     * Does the reverse of attachFrame: the internal frame leaves the registry and the external
     * frame joins it. Every group link is carried over without workspace checks, and there is no
     * persistent-id check and no FeatureGate check here.
     */
    public void detachFrame(ContentFrame internalFrame, ExternalFrame2 externalFrame) {
        releaseDefiner();
        frames.removeIdentity(internalFrame);
        internalFrame.removeGroupListener(listener);
        frames.add(externalFrame);
        externalFrame.addGroupListener(listener);
        externalFrame.onMouseEnter();

        if (internalFrame.getGroupList() != null) {
            // Any role other than MASTER goes to the slave branch, which hands each group the
            // external frame in the internal frame's place.
            if (internalFrame.getLinkRole() == LinkRole.MASTER) {
                LinkedGroup group = (LinkedGroup) internalFrame.getGroupList().first();
                if (group != null) {
                    externalFrame.setGroup(group);
                    group.setMasterFrame(externalFrame);
                }
            } else {
                ObjectListView fromGroups = internalFrame.getGroupList();
                for (LinkedGroup group : (Iterable<LinkedGroup>) fromGroups) {
                    
                    if (group != null) {
                        group.removeSlave(internalFrame);
                        group.addSlave(externalFrame);
                        externalFrame.addGroup(group);
                    }
                }
            }
        }
        // onMouseExit on the internal frame comes last, after its links have been moved.
        internalFrame.onMouseExit();
    }

    /**
     * Takes a frame out of the registry. If it is master of a group, that group is dissolved; if
     * it is a slave, it leaves the group. The loop stops at the first group in the list where the
     * frame is either master or slave.
     */
    public void unregisterFrame(WorkspaceFrame frame) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            releaseDefiner();
            frames.removeIdentity(frame);
            frame.onMouseExit();
            for (int i = 0; i < groups.size(); i++) {
                LinkedGroup group = (LinkedGroup) groups.get(i);
                if (group.getMasterFrame() == frame) {
                    // The master is handed the group through setDefaultGroup before the group is
                    // torn down.
                    frame.setDefaultGroup(group);
                    ObjectListView slaves = group.getSlaves();
                    // Only the slaves' side of the link is cut here; the group's own slave list
                    // goes away when the group is released just below.
                    for (int j = 0; j < slaves.size(); j++) {
                        ((WorkspaceFrame) slaves.get(j)).removeGroup(group);
                    }
                    groups.removeIdentity(group);
                    group.release();
                    break;
                } else if (group.containsSlave(frame)) {
                    // The slave's state is cleared before it is removed from the group.
                    frame.clearState();
                    group.removeSlave(frame);
                    break;
                }
            }
            // The listener is removed last, once all group cleanup has run.
            frame.removeGroupListener(listener);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "unregister frame " + frame.getTitle());
        }
    }

    /**
     * Marks a frame id as persistent. The first registered frame whose content is not released and
     * whose name matches is unregistered, which dissolves or leaves its group.
     */
    public void registerPersistentFrame(String frameId) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            releaseDefiner();
            WorkspaceFrame frame = null;
            for (int i = 0; i < frames.size(); i++) {
                WorkspaceFrame f = (WorkspaceFrame) frames.get(i);
                // Released content is skipped before getFrameName is read, so stale frames in the
                // list cannot match.
                if (!f.getContent().isReleased()) {
                    if (f.getContent().getFrameName().equals(frameId)) {
                        frame = f;
                        break;
                    }
                }
            }
            if (frame != null) {
                unregisterFrame(frame);
            }
            // The id is recorded even when no registered frame matched, so a later
            // registerInternalFrame for that content is filtered out.
            persistentFrames.add(frameId);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "register persistent frame " + frameId);
        }
    }

    /**
     * Removes the id from the persistent set and calls onMouseEnter on the first matching
     * registered frame with live content. It does not add any frame to the registry.
     */
    public void unregisterPersistentFrame(String frameId) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            releaseDefiner();
            persistentFrames.remove(frameId);
            WorkspaceFrame frame = null;
            for (int i = 0; i < frames.size(); i++) {
                WorkspaceFrame f = (WorkspaceFrame) frames.get(i);
                if (!f.getContent().isReleased()) {
                    if (f.getContent().getFrameName().equals(frameId)) {
                        frame = f;
                        break;
                    }
                }
            }
            if (frame != null) {
                frame.onMouseEnter();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "unregister persistent frame " + frameId);
        }
    }

    public void persistentToInternal(ContentFrame frame) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            releaseDefiner();
            // The id must leave the persistent set before registerInternalFrame runs; otherwise
            // that call would treat the frame as persistent and skip it.
            persistentFrames.remove(frame.getContentId());
            registerInternalFrame(frame);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "switch frame from persistent to internal");
        }
    }

    public void internalToPersistent(ContentFrame frame) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        try {
            releaseDefiner();
            // The id is added before unregisterFrame so the frame cannot be registered again as
            // normal while the switch is underway.
            persistentFrames.add(frame.getContentId());
            unregisterFrame(frame);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "switch frame from internal to persistent");
        }
    }

    /**
     * Handles one group event from a frame. Only events whose name starts with "int_frame_group"
     * or "ext_frame_group" are processed, and the event name also selects the frame's group
     * through findGroup and setGroupNamed. Masters create or dissolve groups, and slaves join or
     * leave them, each step confirmed through a FrameGroupDialogs call.
     */
    void processGroupEvent(WorkspaceFrame sourceFrame, String event) {
        if (!event.startsWith("int_frame_group") && !event.startsWith("ext_frame_group")) {
            return;
        }
        try {
            LinkRole role = sourceFrame.getLinkRole();
            LinkedFrameGroup targetGroup = (LinkedFrameGroup) sourceFrame.findGroup(event);
            if (role == LinkRole.MASTER) {
                if (targetGroup != null) {
                    // A master that already has a group dissolves it only after the user confirms;
                    // the named slot is cleared, every slave drops the group, and the group is
                    // removed and released.
                    if (FrameGroupDialogs.confirmGroupRemoval(sourceFrame, targetGroup)) {
                        sourceFrame.setGroupNamed(event, null);
                        ObjectListView slaves = targetGroup.getSlaves();
                        for (int i = 0; i < slaves.size(); i++) {
                            ((WorkspaceFrame) slaves.get(i)).removeGroup(targetGroup);
                        }
                        groups.removeIdentity(targetGroup);
                        targetGroup.release();
                    }
                } else {
                	// With no group yet, the master is asked for a ColorSource against the
                	// existing groups; a null result cancels and nothing is created.
                	ColorSource cs =  FrameGroupDialogs.selectGroupForMaster(sourceFrame, groups.getView());
                	if (cs != null) {
                        // A new id is one more than the largest numeric group name, so names "1",
                        // "2" and "5" give "6".
                        LinkedFrameGroup newGroup = new LinkedFrameGroup(nextGroupId());
                        newGroup.setColor(cs.getColor());
                        newGroup.setMasterFrame(sourceFrame);
                        groups.add(newGroup);
                        sourceFrame.setGroupNamed(event, newGroup);
                        // Opens the definer for the new group with a view of every registered
                        // frame, so the user can pick its members.
                        initGroupDefiner(newGroup, frames.getView());
                	}
                }
            } else if (role == LinkRole.SLAVE) {
                if (targetGroup != null) {
                    // A slave already in the group leaves it only after the user confirms the
                    // change, and the link is cut on both sides.
                    if (FrameGroupDialogs.confirmGroupChange(sourceFrame, targetGroup)) {
                        targetGroup.removeSlave(sourceFrame);
                        sourceFrame.removeGroup(targetGroup);
                    }
                } else {
                    // The groups the slave may join depend on where each group's master lives; see
                    // determineAvailableGroups.
                    ObjectListView availableGroups = determineAvailableGroups(sourceFrame, groups);
                    LinkedFrameGroup group = null;
                    // With nothing to offer, a "no master" message appears only when the slave
                    // already belongs to at least one group. A slave whose group list is null
                    // always gets the selection dialog, even when the list is empty.
                    if (sourceFrame.getGroupList() != null && availableGroups.size() <= 0) {
                        if (availableGroups.size() == 0 && sourceFrame.getGroupList() != null && sourceFrame.getGroupList().size() > 0) {
                            FrameGroupDialogs.showNoMasterAvailable(sourceFrame);
                        }
                    } else {
                    	group = (LinkedFrameGroup) FrameGroupDialogs.selectGroupForSlave(sourceFrame, availableGroups);
                    }
                    
                    // Only a non-null selection is linked, on the group side and on the frame
                    // side.
                    if (group != null) {
                        group.addSlave(sourceFrame);
                        sourceFrame.addGroup(group);
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "process group event for internal frame");
        }
    }
    
    /**
     * Brings the links of every internal frame on one desktop into line with that desktop. Links
     * to partners that are active in a different workspace are removed; partners that are inactive
     * or in the same workspace stay linked.
     */
    public void syncWorkspaceGroups(WorkspaceDesktop workspace) {
			String workspaceName = workspace.getDesktopName();
			ContentFrame[] internalFrames = workspace.getFramesArray();
			for (int i = 0; i < internalFrames.length; i++) {
				ContentFrame cf = internalFrames[i];
				if (cf != null) {
					if (cf.getLinkRole() == LinkRole.SLAVE) {
						//Remove groups whose active master belongs to another workspace
						ObjectListView myGroupings = cf.getGroupList();
						if (myGroupings != null) {
							for (LinkedGroup group : (Iterable<LinkedGroup>) myGroupings) {
								// For example, on workspace "A", a slave whose master is active in
								// "B" leaves that group, while a master that is inactive or sits
								// in "A" keeps it.
								if (group.getMasterFrame().isWorkspaceActive() && (!group.getMasterFrame().getWorkspaceName().equals(workspaceName))) {
									//remove group from internalframe and internalframe from group
									cf.removeGroup(group);
									group.removeSlave(cf);
								}
							}
						}
					} else if (cf.getLinkRole() == LinkRole.MASTER) {
						// A master frame's own group comes from getLinkedGroup; its slaves are
						// checked one at a time against this workspace.
						LinkedGroup mGroup = cf.getLinkedGroup();
						if (mGroup != null) {
							ObjectListView slaves = mGroup.getSlaves();
							//Copy the slaves so they can be removed while iterating.
							if (slaves != null && slaves.size() > 0) {
								ObjectList newSlaves = new ObjectList(slaves.size());
								newSlaves.addAll(slaves);
								//remove slaves that are active in another workspace
								for (WorkspaceFrame sl : (Iterable<WorkspaceFrame>) newSlaves) {
									// Only slaves that are active and whose workspace name differs
									// from this desktop are unlinked, on both sides.
									if (sl.isWorkspaceActive() && (!sl.getWorkspaceName().equals(workspaceName))) {
										sl.removeGroup(mGroup);
										mGroup.removeSlave(sl);
									}									
								}								
							}
						}
					}
				}
			}
    }

    /**
     * Builds the list of groups a slave may join, leaving out groups it is already in. On any
     * exception it reports the error and returns null.
     */
    private ObjectListView determineAvailableGroups(WorkspaceFrame requestingFrame, ObjectList allGroups) {
        try {
            ObjectList validGroups = new ObjectList(allGroups.size());
            
            String myTarget = requestingFrame.getWorkspaceName();
            if (requestingFrame.isWorkspaceActive() && requestingFrame.getFrameType() != "external") {
                // Here a group qualifies if its master is external, sits in the requester's
                // workspace, or has an inactive workspace. For example, a requester in "A" may
                // join a master in "A" or an external master, but not an active master in "B".
                for (LinkedGroup g : (Iterable<LinkedGroup>) allGroups) {
                    WorkspaceFrame master = g.getMasterFrame();
                    if (master.getFrameType().equals("external")) {
                        validGroups.add(g);
                    } else if (master.getWorkspaceName().equals(myTarget) || !master.isWorkspaceActive()) {
                        validGroups.add(g);
                    }
                }
                //remove groups already associated
                validGroups.removeAllIdentity(requestingFrame.getGroupList());
            } else {
                // In the other case every group qualifies before the already linked ones are
                // removed.
                for (LinkedGroup g : (Iterable<LinkedGroup>) allGroups) {
                	validGroups.add(g);
                }
                //remove already associated groups
                validGroups.removeAllIdentity(requestingFrame.getGroupList());
            }
            return validGroups.getView();
        } catch (Exception ex) {
            ErrorReporter.report(ex, FrameGroupManager.this.getClass(), "Determining slave frame available groups");
            return null;
        }
    }

    /**
     * Returns one more than the largest group name that parses as an int, so an empty registry
     * gives "1". Non-numeric names are ignored, so "1", "x" and "4" give "5".
     */
    private String nextGroupId() {
        int id = 0;
        for (int i = 0; i < groups.size(); i++) {
            String sid = ((LinkedGroup) groups.get(i)).getName();
            try {
                id = Math.max(id, Integer.parseInt(sid));
            } catch (Throwable t) {
            }
        }
        return String.valueOf(id + 1);
    }

    /**
     * Rebuilds the groups from the cached "frame_groups.xml" response, then merges any queued
     * legacy settings on top. The queue is released and set to null afterwards so it is applied
     * only once.
     */
    public void loadGroups() {
        XmlNode xmlData = ServiceLocator.getInstance().getCachedResponse("frame_groups.xml");
        if (xmlData != null) {
            loadGroupsFromXml(xmlData);
        }
        if (pendingSettings != null) {
            restoreQueuedGroups(pendingSettings);
            pendingSettings.release();
            pendingSettings = null;
        }
    }

    /**
     * Writes every group under a "groups" root and sends it under the same "frame_groups.xml" key
     * that loadGroups reads.
     */
    public void saveGroups() {
        try {
            XmlNode xmlData = saveGroupsToXml("groups");
            xmlData.addChild(xmlData);
            ServiceLocator.getInstance().sendCachedRequest("frame_groups.xml", xmlData);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Saving groups manager settings");
        }

    }

    /**
     * Writes only the groups whose master is an internal frame on this desktop, and only their
     * internal slaves, using the same XML layout as saveGroupsToXml. If an error occurs partway,
     * it reports the error and returns the groups written so far.
     */
    public XmlNode saveWorkspaceGroups(WorkspaceDesktop workspace) {
        XmlNode root = new XmlNode("groups");
        String workspaceName = workspace.getDesktopName();
        try {
            for (int i = 0; i < groups.size(); i++) {
                LinkedGroup group = (LinkedGroup) groups.get(i);
                WorkspaceFrame master = group.getMasterFrame();
                // External masters and masters in other workspaces are left out, as are external
                // slaves below, so the output describes this desktop alone.
                if (!master.getFrameType().equals("internal") || !master.getWorkspaceName().equals(workspaceName)) {
                    continue;
                }
                XmlNode xmlGroup = new XmlNode("group");
                xmlGroup.setAttribute("id", group.getName());
                xmlGroup.setAttribute("color", colorToString(group.getColor()));
                xmlGroup.setAttribute("master", group.getMasterFrame().getContent().getFrameName());

                ObjectListView slaves = group.getSlaves();
                for (int j = 0; j < slaves.size(); j++) {
                    WorkspaceFrame slave = (WorkspaceFrame) slaves.get(j);
                    if (!slave.getFrameType().equals("internal")) {
                        continue;
                    }
                    XmlNode xmlSlave = new XmlNode("slave");
                    xmlSlave.setAttribute("id", slave.getContent().getFrameName());
                    xmlGroup.addChild(xmlSlave);
                }
                root.addChild(xmlGroup);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Save Workspace Group");
        }
        return root;
    }

    /**
     * Queues one settings node for loadGroups; null nodes are ignored and the queue is created
     * when the first node arrives.
     */
    public void queueSettings(XmlNode xmlData) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        if (xmlData != null) {
            if (pendingSettings == null) {
                pendingSettings = new ObjectList(1);
            }
            pendingSettings.add(xmlData);
        }
    }

    private void restoreQueuedGroups(ObjectList queue) {
        if (queue != null && queue.size() > 0) {
            // Null entries in the queue are skipped, and each remaining node is merged through
            // loadLegacyGroups.
            for (XmlNode node : (Iterable<XmlNode>) queue) {
                if (node != null) {
                    loadLegacyGroups(node);
                }
            }
        }
    }

    /**
     * Merges group settings into the current groups instead of replacing them. A group is matched
     * by its master's frame name; if none exists and the master is registered, a new group gets
     * the next id and a palette colour that differs from the existing groups. Slaves are then
     * added by id.
     */
    private void loadLegacyGroups(XmlNode rootNode) {
        try {
            Vector children = rootNode.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode groupNode = (XmlNode) children.get(i);
                String masterId = groupNode.getAttribute("master");
                if (masterId == null) {
                    continue;
                }
                LinkedGroup group = findGroupByMaster(masterId);
                // Entries whose master is neither grouped nor registered are skipped entirely,
                // slaves included.
                if (group == null) {
                    WorkspaceFrame master = findFrameById(masterId);
                    if (master != null) {
                        String groupId = nextGroupId();
                        Color color = ColorPalette.getInstance().pickColor(groups.getView());
                        group = new LinkedFrameGroup(groupId);
                        group.setColor(color);
                        group.setMasterFrame(master);
                        master.setGroup(group);
                        groups.add(group);
                    }
                }
                if (group == null) {
                    continue;
                }
                Vector slaves = groupNode.getChildren();
                for (int j = 0; j < slaves.size(); j++) {
                    XmlNode slaveNode = (XmlNode) slaves.get(j);
                    if (slaveNode == null) {
                        continue;
                    }
                    String slaveId = slaveNode.getAttribute("id");
                    if (slaveId == null) {
                        continue;
                    }
                    addSlaveById(group, slaveId);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Loading old groupe settings");
        }
    }

    /**
     * Linear search that returns the first group whose master's content frame name equals the id,
     * or null when there is none.
     */
    private LinkedGroup findGroupByMaster(String masterId) {
        for (LinkedGroup group : (Iterable<LinkedGroup>) groups) {
            if (group.getMasterFrame().getContent().getFrameName().equals(masterId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Links the registered frame with this id as a slave on both sides. Unknown ids and frames
     * already in the group are ignored, so applying the same settings twice adds no duplicates.
     */
    private void addSlaveById(LinkedGroup group, String slaveId) {
        WorkspaceFrame slave = findFrameById(slaveId);
        if (slave != null && !group.containsSlave(slave)) {
            group.addSlave(slave);
            slave.addGroup(group);
        }
    }

    /**
     * Replaces all groups with those in the XML: the current groups are released and cleared
     * first, even if no entry below turns out valid. Group ids are read from the XML, so
     * nextGroupId goes on counting above them.
     */
    private void loadGroupsFromXml(XmlNode rootNode) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            ((LinkedGroup) groups.get(i)).release();
        }
        groups.clear();
        try {
            Vector children = rootNode.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode groupNode = (XmlNode) children.get(i);

                // An entry is skipped if its id is missing, its colour does not parse, or its
                // master is missing or not registered.
                String groupName = groupNode.getAttribute("id");
                if (groupName == null) {
                    continue;
                }
                String sColor = groupNode.getAttribute("color");
                Color groupColor = parseColor(sColor);
                if (groupColor == null) {
                    continue;
                }
                String masterId = groupNode.getAttribute("master");
                if (masterId == null) {
                    continue;
                }
                WorkspaceFrame master = findFrameById(masterId);
                if (master == null) {
                    continue;
                }

                LinkedFrameGroup group = new LinkedFrameGroup(groupName);
                group.setColor(groupColor);
                group.setMasterFrame(master);
                // The master is linked to the group before any slaves are read, and the group
                // enters the list only after all of its slaves have been added.
                master.setGroup(group);

                Vector slaves = groupNode.getChildren();
                for (int j = 0; j < slaves.size(); j++) {
                    XmlNode slaveNode = (XmlNode) slaves.get(j);
                    String slaveId = slaveNode.getAttribute("id");
                    if (slaveId == null) {
                        continue;
                    }
                    // Slave ids with no registered frame are skipped. Unlike addSlaveById, there
                    // is no duplicate check here.
                    WorkspaceFrame slave = findFrameById(slaveId);
                    if (slave == null) {
                        continue;
                    }
                    group.addSlave(slave);
                    slave.addGroup(group);
                }
                groups.add(group);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load groups from xml");
        }
    }

    /**
     * Builds one group from a single group node and links its master and its registered slaves to
     * it. The id always comes from nextGroupId, so any id in the node is ignored.
     */
    public void addGroupFromXml(XmlNode rootNode) {
        if (rootNode == null) {
            return;
        }

        try {
            String groupName = nextGroupId();
            String sColor = rootNode.getAttribute("color");
            Color groupColor = parseColor(sColor);
            // A colour that does not parse, a missing master attribute or a master that is not
            // registered ends the call before any group is built.
            if (groupColor == null) {
                return;
            }
            String masterId = rootNode.getAttribute("master");
            if (masterId == null) {
                return;
            }
            WorkspaceFrame master = findFrameById(masterId);
            if (master == null) {
                return;
            }

            LinkedFrameGroup group = new LinkedFrameGroup(groupName);
            group.setColor(groupColor);
            group.setMasterFrame(master);
            master.setGroup(group);

            Vector slaves = rootNode.getChildren();
            for (int j = 0; j < slaves.size(); j++) {
                XmlNode slaveNode = (XmlNode) slaves.get(j);
                String slaveId = slaveNode.getAttribute("id");
                if (slaveId == null) {
                    continue;
                }
                WorkspaceFrame slave = findFrameById(slaveId);
                if (slave == null) {
                    continue;
                }
                group.addSlave(slave);
                slave.addGroup(group);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Add new frame group from XML");
        }
    }

    /**
     * Produces a root named rootName holding one "group" element for each group, with id, color
     * and master-name attributes and one "slave" child per slave id. Any failure is reported and
     * null is returned instead of a partial tree.
     */
    private XmlNode saveGroupsToXml(String rootName) {
        XmlNode xmlData = null;
        try {
            xmlData = new XmlNode(rootName);

            XmlNode xmlGroup;
            XmlNode xmlSlave;
            for (int i = 0; i < groups.size(); i++) {
                LinkedGroup group = (LinkedGroup) groups.get(i);
                xmlGroup = new XmlNode("group");
                xmlGroup.setAttribute("id", group.getName());
                xmlGroup.setAttribute("color", colorToString(group.getColor()));
                xmlGroup.setAttribute("master", group.getMasterFrame().getContent().getFrameName());
                ObjectListView slaves = group.getSlaves();
                for (int j = 0; j < slaves.size(); j++) {
                    WorkspaceFrame slave = (WorkspaceFrame) slaves.get(j);
                    xmlSlave = new XmlNode("slave");
                    xmlSlave.setAttribute("id", slave.getContent().getFrameName());
                    xmlGroup.addChild(xmlSlave);
                }
                xmlData.addChild(xmlGroup);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "save groups to xml");
            xmlData = null;
        }
        return xmlData;
    }

    /**
     * Formats a colour as "[r,g,b]" and drops alpha, so new Color(255,128,0) becomes
     * "[255,128,0]"; parseColor reads this form back.
     */
    private static String colorToString(Color color) {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(color.getRed());
        sb.append(',');
        sb.append(color.getGreen());
        sb.append(',');
        sb.append(color.getBlue());
        sb.append(']');
        return sb.toString();
    }

    /**
     * Parses the "[r,g,b]" form without checking the brackets: the first character and the last
     * are simply skipped. For "[255,128,0]" the commas are at 4 and 8, giving substrings "255",
     * "128" and "0". A missing comma, a null string, a non-numeric part or a value outside 0–255
     * all yield null.
     */
    private Color parseColor(String sColor) {
        try {
            int r, g, b;
            int beginIndex = 0, endIndex = -1;
            endIndex = sColor.indexOf(',');
            if (endIndex < 0) {
                return null;
            }
            r = Integer.parseInt(sColor.substring(beginIndex + 1, endIndex).trim());
            beginIndex = endIndex;
            endIndex = sColor.indexOf(',', beginIndex + 1);
            if (endIndex < 0) {
                return null;
            }
            g = Integer.parseInt(sColor.substring(beginIndex + 1, endIndex).trim());
            beginIndex = endIndex;
            b = Integer.parseInt(sColor.substring(beginIndex + 1, sColor.length() - 1).trim());
            return new Color(r, g, b);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the first registered frame whose content frame name equals the id. It returns null
     * when none matches, or after reporting an exception thrown by a frame in the list.
     */
    private WorkspaceFrame findFrameById(String id) {
        try {
            for (int i = 0; i < frames.size(); i++) {
                WorkspaceFrame frame = (WorkspaceFrame) frames.get(i);
                if (frame.getContent().getFrameName().equals(id)) {
                    return frame;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "search frame with id " + id);
        }
        return null;
    }

    /**
     * Builds the FrameLinks definer for a new group from the given frames. Slave-role frames go
     * into the list passed second when the group's master is external or inactive, when the frame
     * is inactive, or when it shares the master's workspace; all other slave-role frames go into
     * the list passed third. Frames in any other role, except the group's master, join that third
     * list as well.
     */
    private void initGroupDefiner(LinkedFrameGroup group, ObjectListView frames) {
        try {
            releaseDefiner();
            WorkspaceFrame master = group.getMasterFrame();
            String targetWorkspace = master.getWorkspaceName();
            // Both lists start at half the frame count as capacity; they are released right after
            // FrameLinks is built from their views.
            ObjectList availableMasters = new ObjectList(frames.size() / 2);
            ObjectList availableSlaves = new ObjectList(frames.size() / 2);
            for (int i = 0; i < frames.size(); i++) {
                WorkspaceFrame frame = (WorkspaceFrame) frames.get(i);
                if (frame.getLinkRole() == LinkRole.SLAVE) {
                    if (master.getFrameType().equals("external") || !master.isWorkspaceActive() || !frame.isWorkspaceActive() || targetWorkspace.equals(frame.getWorkspaceName())) {
                        availableMasters.add(frame);
                    } else {
                        availableSlaves.add(frame);
                    }
                } else if (frame != group.getMasterFrame()) {
                    availableSlaves.add(frame);
                }
            }
            //Now we need the lost frames which aren't active in group map
            ObjectListView lostFrames = findUngroupedFrames(frames);
            if (lostFrames != null && lostFrames.size() > 0) {
                availableSlaves.addAll(lostFrames);
            }
            groupDefiner = new FrameLinks(group, availableMasters.getView(), availableSlaves.getView(), this);
            availableMasters.release();
            availableSlaves.release();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "init group definer");
        }
    }

    /**
     * Collects the frame names of the given frames, then returns the ContentFrame references of
     * every workspace pane whose frame name is not among them. Panes whose frame reference is not
     * a ContentFrame are left out.
     */
    private ObjectListView findUngroupedFrames(ObjectListView groupedFrames) {
        ObjectList frameIds = new ObjectList(groupedFrames.size());
        for (WorkspaceFrame frame : (Iterable<WorkspaceFrame>) groupedFrames) {
            frameIds.add(frame.getContent().getFrameName());
        }
        ObjectListView allWindows = CVSModulesFactory.getInstance().getWorkspaceInfo();
        ObjectList ungroupedFrames = new ObjectList(allWindows.size() - frameIds.size());
        for (AbstractContentPane window : (Iterable<AbstractContentPane>) allWindows) {
            if (frameIds.indexOf(window.getFrameName()) == -1) {
                WorkspaceFrame frame = window.getFrameReference();
                if (frame instanceof ContentFrame) {
                    ungroupedFrames.add(frame);
                }
            }
        }
        frameIds.release();
        return ungroupedFrames.getView();
    }

    /**
     * Releases the definer if there is one and clears the field, so calling it again is harmless.
     */
    private void releaseDefiner() {
        if (groupDefiner != null) {
            groupDefiner.release();
        }
        groupDefiner = null;
    }

    @Override
    public void refresh() {
        releaseDefiner();
    }
    
    
    /********** Frame Save/Restore Settings Methods ***********/
    public static XmlNode createGroupSettings(WorkspaceFrame frame) { 
    	try {
    		if (frame == null) {
    			return null;
    		}
    		if (frame.getLinkRole() == LinkRole.SLAVE) {
    			return slaveGroupSettings(frame);
    		} else if (frame.getLinkRole() == LinkRole.MASTER) {
    			return masterGroupSettings(frame);
    		} else {
    			return null;
    		}
    	} catch(Exception e) {
    		ErrorReporter.report(e, FrameGroupManager.class, "Generating single frame group settings");
    	}
    	return null;
    } 
    
    /**
     * Writes a "groups" root tagged with the SLAVE trigger and the frame's name, plus one unnamed
     * child per group holding the group id, its colour and its master's frame name.
     * restoreSlaveGrouping later matches on these three values.
     */
    private static XmlNode slaveGroupSettings(WorkspaceFrame frame) {
    	try {
    		if ((frame == null) || (frame.getLinkRole() != LinkRole.SLAVE)) {
    			return null;
    		}
    		ObjectListView groups = frame.getGroupList();
    		// A slave with no group list yields no settings at all, not an empty root.
    		if (groups == null) {
    			return null;
    		}
    		
    		XmlNode root = new XmlNode("groups");
    		root.setAttribute("triggerType", LinkRole.SLAVE.toString());
    		root.setAttribute("frameId", frame.getContent().getFrameName());
    		for (LinkedGroup group : (Iterable<LinkedGroup>) groups) {
    			XmlNode child = new XmlNode("");
    			child.setAttribute("groupId", group.getName());
    			child.setAttribute("groupColor", colorToString(group.getColor()));
    			child.setAttribute("frameId", group.getMasterFrame().getContent().getFrameName());
    			root.addChild(child);
    		}
    		
    		return root;
    	} catch(Exception e) {
    		ErrorReporter.report(e, FrameGroupManager.class);
    	}
    	
    	return null;
    }
    /**
     * Writes a "groups" root tagged with the MASTER trigger and holding the group's id, colour and
     * master name, plus one unnamed child per slave holding the slave's frame name. Every slave is
     * written, whether internal or external.
     */
    private static XmlNode masterGroupSettings(WorkspaceFrame frame) {
    	try {
    		if ((frame == null) || (frame.getLinkRole() != LinkRole.MASTER)) {
    			return null;
    		}
    		
    		LinkedGroup group = frame.getMasterGroup();
    		// A master without a group yields no settings.
    		if (group == null) {
    			return null;
    		}
    		
    		XmlNode root = new XmlNode("groups");
    		root.setAttribute("triggerType", LinkRole.MASTER.toString());
    		root.setAttribute("groupId", group.getName());
    		root.setAttribute("groupColor", colorToString(group.getColor()));
    		root.setAttribute("frameId", group.getMasterFrame().getContent().getFrameName());

    		for (WorkspaceFrame slaveFrame : (Iterable<WorkspaceFrame>) group.getSlaves()) {
    			XmlNode child = new XmlNode("");
    			child.setAttribute("frameId", slaveFrame.getContent().getFrameName());
    			root.addChild(child);
    		}
    		
    		return root;
    	} catch(Exception e) {
    		ErrorReporter.report(e, FrameGroupManager.class);
    	}
    	
    	return null; 
    }

    /**
     * Applies every MASTER entry before any SLAVE entry. A slave entry only joins groups that
     * findGroupByMaster can already see, so the groups must be rebuilt from master entries first.
     */
    public void restoreSettingsList(ObjectList settingsList) { 
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
        if (settingsList != null) {
        	for (XmlNode entry : (Iterable<XmlNode>) settingsList) {
        		if (entry == null) {
        			continue;
        		}
        		
        		String triggerType = entry.getAttribute("triggerType");
        		if (triggerType.equals(LinkRole.MASTER.toString())) {
        			restoreSettingsEntry(entry);
        		}
        	}
        	for (XmlNode entry : (Iterable<XmlNode>) settingsList) {
        		if (entry == null) {
        			continue;
        		}
        		
        		String triggerType = entry.getAttribute("triggerType");
        		if (triggerType.equals(LinkRole.SLAVE.toString())) {
        			restoreSettingsEntry(entry);
        		}
        	}
        }
    } 
    
    /**
     * Resolves the entry's frameId to a registered frame and applies the entry to it. An unknown
     * id resolves to null, and restoreGroupSettings then returns without doing anything.
     */
    public void restoreSettingsEntry(XmlNode entry) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
    	try {
    		if (entry == null) {
    			return;
    		}
    		String frameId = entry.getAttribute("frameId");
    		if (frameId == null) {
    			return;
    		}
    		
    		restoreGroupSettings(findFrameById(frameId), entry);
    	} catch (Exception e) {
    		ErrorReporter.report(e, getClass());
    	}
    }

    public void restoreGroupSettings(WorkspaceFrame frame, XmlNode settings) {
    	if (!FeatureGate.hasFlagJ()) {
    		return;
    	}
    	
    	if ((frame == null) || (settings == null)) {
    		return;
    	}
    	
    	String triggerType = settings.getAttribute("triggerType");
    	if (triggerType == null) {
    		return;
    	}
    	
    	// Any trigger value other than the SLAVE string goes to the master path, which then
    	// rejects anything that is not MASTER.
    	if (triggerType.equals(LinkRole.SLAVE.toString())) {
    		restoreSlaveGrouping(frame, settings);
    	} else {
    		restoreMasterGrouping(frame, settings);
    	}
    }
    
    /**
     * Re-joins a slave frame to groups that exist already. A link is made only when the group's
     * master name, id and colour all match the entry, and the frame is not yet a slave of it.
     */
    private void restoreSlaveGrouping(WorkspaceFrame frame, XmlNode settings) {
    	//Valid parameters?
    	if ((frame == null) || (settings == null)) {
    		return;
    	}
    	if (groups == null) {
    		return;
    	}
    	try {
    		//Are we assuming right role? and matching frame?
    		String triggerType = settings.getAttribute("triggerType");
    		if ((triggerType == null) || (!triggerType.equals(LinkRole.SLAVE.toString()))
    				|| (frame.getLinkRole() != LinkRole.SLAVE)) {
    			return;
    		}
    		
    		// Settings are applied only when their frameId equals this frame's own content name,
    		// so settings written for another frame are ignored.
    		String frameId = settings.getAttribute("frameId");
    		if ((frameId != null) && (frame.getContent() != null) && 
    				(frame.getContent().getFrameName() != null) && 
    				(frame.getContent().getFrameName().equals(frameId))) {
    			//add all groups that make sense, those where confirmed already match groupId, color and master

    			Vector children = settings.getChildren();
    			if (settings != null) {
    				for (XmlNode entry : (Vector<XmlNode>)children) {    
    					if (entry == null) {
    						continue;
    					}
    					String masterId = entry.getAttribute("frameId");
    					if (masterId == null) {
    						continue;
    					}
    					LinkedGroup existing = findGroupByMaster(masterId);
    					if (existing != null) {
    						//Check all values and only then add
    						String color = entry.getAttribute("groupColor");
    						// For example, an entry with groupId "3", groupColor "[0,0,255]" and
    						// frameId "chart" joins the group mastered by "chart" only if that
    						// group is named "3" and is blue. A colour that does not parse gives
    						// null and never matches.
    						if ((entry.getAttribute("groupId").equals(existing.getName())) && (existing.getColor().equals(parseColor(color))) && !(existing.containsSlave(frame))) {
    							existing.addSlave(frame);
    							frame.addGroup(existing);
    						}
    					}
    				}
    			}

    		
    		}
    		
    	} catch (Exception e) {
    		ErrorReporter.report(e, getClass(), "Restoring a slave frame grouping settings");
    	}
    }

    /**
     * Rebuilds a master's group from its settings, but only if no group with this master exists
     * already, so a repeat call creates no second group. The group name is taken from the
     * settings, not from nextGroupId.
     */
    private void restoreMasterGrouping(WorkspaceFrame frame, XmlNode settings) {	
    	//Valid parameters?
    	if ((frame == null) || (settings == null)) {
    		return;
    	}
    	if (groups == null) {
    		return;
    	}
    	try {
    		//Are we assuming right role? and matching frame?
    		String triggerType = settings.getAttribute("triggerType");
    		if ((!triggerType.equals(LinkRole.MASTER.toString()))
    				|| (frame.getLinkRole() != LinkRole.MASTER)) {
    			return;
    		}
    		
    		String frameId = settings.getAttribute("frameId");
    		if ((frameId != null) && (frame.getContent() != null) && 
    				(frame.getContent().getFrameName() != null) && 
    				(frameId.equals(frame.getContent().getFrameName()))) {
    			//Only restore grouping if group doesn't already exist for this frame
    			if (findGroupByMaster(frameId) == null) {
    				//create group and add all relevant entries
    				String gName = settings.getAttribute("groupId");
    				String gColor = settings.getAttribute("groupColor");
    				// Without both a group id and a colour, or when the colour does not parse, no
    				// group is created.
    				if ((gName == null) || (gColor == null)) {
    					return;
    				}
    				LinkedFrameGroup group = new LinkedFrameGroup(gName);
    				Color color = parseColor(gColor);
    				if (color != null) {
    					group.setColor(color);
    					group.setMasterFrame(frame);
    					frame.setGroup(group);
    					//add to groups list so we can find and add slaves
    					groups.add(group);
    					//add all children

    					Vector children = settings.getChildren();
    					if (children != null) {
    						for (XmlNode entry : (Vector<XmlNode>)children) {
    							// Slaves are linked on both sides with no duplicate check; each
    							// child's frameId is resolved among registered frames only.
    							WorkspaceFrame slave = findFrameById(entry.getAttribute("frameId"));
    							//slaves that are not open yet are skipped
    							if (slave == null) {
    								continue;
    							}
    							slave.addGroup(group);
    							group.addSlave(slave);
    						}

    					}
    				}
    			}
    		
    		}
    		
    	} catch (Exception e) {
    		ErrorReporter.report(e, getClass(), "Restoring a master frame grouping settings");
    	}
    }

}
