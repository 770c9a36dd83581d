/*
 * Workspace window whose frames come from the static workspace's saved settings: frames cannot be
 * removed or moved, and adding, detaching and marking are gated on StaticWorkspace authorization.
 * restoreSelection rebuilds the workspace from the saved WORKSPACE view node, creating each
 * internal frame and wrapping its state listener in a FrameSettingsListener so the frame's named
 * settings load with it. saveSettings writes the same node shape back and stores each tracked
 * frame's publish data under its content id, which that listener reads on the next load. frames2
 * records the frames this class added so release can free them.
 */
package CVS.workspace;

import CVS.AppVersion;
import CVS.collections.ObjectList;
import CVS.M.linked.FrameGroupManager;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.M.staticworkspace.ViewType;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class is used for all workspace including external ones (if defined).
 */
public final class WorkspaceDesktop2 extends GroupedWorkspaceWindow{

	/**
	 * Holds only the most recent wrapper; each frame restored in restoreSelection overwrites it.
	 */
	private FrameSettingsListener frameListener3;
	/**
	 * Frames added through this class, in add order; detachFrame removes by identity and release
	 * frees each one.
	 */
	private ObjectList frames2 = new ObjectList(1);

	/**
	 * Instantiates a new workspace desktop.
	 * 
	 * 
	 * @param id
	 *            the id
	 * @param title
	 *            the title
	 * @param store
	 *            the store
	 * @param supportedFramesIds
	 *            The ids of the supported frames.
	 */
	public WorkspaceDesktop2(String id, String title, SettingsStore store,
			FrameNameRegistry supportedFramesIds,
			FrameCloseListener frameCloseListener,
			FrameCollection frameCollection,
			FrameStateChangeListener frameStateChangeListener,
			WorkspaceView delegate,
			FrameGroupManager frameGroupManager) {		
		
		super(id, title, store, supportedFramesIds, frameCloseListener, frameCollection,
			frameStateChangeListener, delegate, frameGroupManager);
	}
	
	@Override
	public void release(){
		if (isReleased())
			return;
		// Superclass release runs first; tracked frames are released afterwards, then the list
		// itself.
		super.release();		
		for (ContentFrame frame:(Iterable<ContentFrame>) frames2)	
			frame.releaseFrame();		
		frames2.release();		
	}
	
	@Override
	public void queueFrameAdd(boolean flag, ContentFrame frame) {
		
		if (frame.getFrameType() == "persistent")
			return;
		
		StaticWorkspace svs = StaticWorkspace.getInstance();
		// Without authorization the frame is not added: its listeners are detached and the frame
		// cache is told it closed.
		if (svs.isAuthorized()){
			frames2.add(frame);
			super.queueFrameAdd(flag, frame);			
		} else {
			frame.removeInternalFrameListener(frameListener);
			frame.removeMaximumListener(frameListener);
			frameCache.onClose(frame);
		}
	}
	
	@Override
	public void detachFrame(ContentFrame frame) {
	
		StaticWorkspace svs = StaticWorkspace.getInstance();
		// When not authorized nothing happens, so the frame stays tracked and attached.
		if (svs.isAuthorized()){
			frames2.removeIdentity(frame);
			super.detachFrame(frame);
		}
	}
		
	public void refreshFrame(ContentFrame frame) {
	}

	@Override
	public boolean canRemove() {
	
		return false;
	}

	@Override
	public boolean canMove() {
	
		return false;
	}

	@Override
	public void markWorkspaces() {
		
		if (StaticWorkspace.getInstance().isAuthorized())
			super.markWorkspaces();
	}

	public void restoreSelection() {
		try {

			// Nothing is restored without a saved WORKSPACE node; each section below has its own
			// try so one bad section does not stop the rest.
			XmlNode workspaceNode = StaticWorkspace.getInstance()
					.getViewSettings(ViewType.WORKSPACE);			
			
			if (workspaceNode != null) {

				try {
					XmlNode titleBarNode = workspaceNode.getChild("container");
					if (titleBarNode != null)
						getSettings().setPropertyKind(titleBarNode);
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "load title bar settings");
				}				
				
				XmlNode templateNode = workspaceNode.getChild("template");
				if (templateNode != null) {
					try {
						this.currentTemplate = new WorkspaceTemplate(templateNode);
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "load settings:"
								+ templateNode);
					}
				}				
				try {
					
					// A missing or non-"true" attribute parses to false, which switches
					// auto-arrange off.
					boolean autoArrange = Boolean.parseBoolean(workspaceNode.getAttribute("autoArrange"));
					setAutoArrange(autoArrange);
					
				} catch (Throwable ignore){
					ErrorReporter.report( ignore, getClass(), "load settings: autoarrange" );
				}

				try {				

					boolean dockingFrames = Boolean.parseBoolean(workspaceNode.getAttribute("enableDockingFrames"));
					// Docking is only ever switched on here; false leaves the current setting
					// unchanged.
					if ( dockingFrames ) {
						setDockingEnabled(dockingFrames);
					}
				} catch (Throwable ig){
					ErrorReporter.report( ig, getClass(), "load settings: docking frames" );
				}
				
				XmlNode internalFrames = workspaceNode.getChild("internalFrames");
				if (internalFrames != null){
					for(XmlNode c:(Vector<XmlNode>) internalFrames.getChildren()){

						String contractId = c.getAttribute("id");
						String contractType = c.getAttribute("type");
						// Entries for which renameContent returns false are skipped and no frame
						// is created.
						if (!frameIds.renameContent(contractId, contractType, false))
							continue;
						try {
							
							ContentFrame contentFrame = createFrameFromSettings(contractId, c, "internal");
							
							frames2.add(contentFrame);				
							// Calls the superclass directly, so restored frames bypass this
							// class's type and authorization checks in queueFrameAdd.
							super.queueFrameAdd(false, contentFrame);

							SettingsLoadListener listener = contentFrame.getContent().
								getStateListener();
							
							// The wrapper loads the frame's named settings when loading starts and
							// forwards finish to the frame's original listener.
							frameListener3 = new FrameSettingsListener( this, contentFrame, listener );
							contentFrame.getContent().setStateListener(frameListener3);
							contentFrame.setMaximizable(true);					
							// Restored frames are closable only while the static workspace is
							// authorized.
							contentFrame.setClosable(StaticWorkspace.getInstance().isAuthorized());
							// product type 33 shows frames without title bar and with locked bounds
							if ( AppVersion.getProductType() == 33 ) {
								contentFrame.setTitleBarVisible(false);
								contentFrame.setBoundsLocked(true);
							}							
					
						} catch (Throwable t) {
							
							ErrorReporter.report(t, getClass(), "Failed to create frame"
								+ contractType + "at init");
							
						}
					}
				}
				
				XmlNode groupNode = workspaceNode.getChild("groups");
				if (groupNode != null)
					snapshotFrames().queueSettings(groupNode);
			}
			
		} catch (Throwable t) {
			
			ErrorReporter.report(t, getClass(), "Failed to load frames");
			
		}

	}

		
	@Override
	public void loadSettings(XmlNode node) {	
		
		super.loadSettings(node);		
	}
	
	@Override
	public XmlNode saveSettings(XmlNode target){
		
		// The workspace node is built only when no target is passed; its attributes and children
		// mirror what restoreSelection reads. With a target, only per-frame data is saved.
		if (target == null) {		
			try {
	
				XmlNode root = new XmlNode("workspace");
				root.setAttribute("id", getIdentity().getName());
				XmlNode container = getSettings().getPropertyKind();
				root.addChild(container);
				root.setAttribute("autoArrange", String.valueOf(isAutoArrange()));
				// Written from the auto arranger's resize flag, which restoreSelection feeds into
				// setDockingEnabled.
				root.setAttribute("enableDockingFrames", String.valueOf(getAutoArranger().getResizeEnabled()));
				root.setAttribute("internal", String.valueOf(getInternalMode()));

				if (currentTemplate != null)
					root.addChild(currentTemplate.toElement());
				
				XmlNode framesNode = new XmlNode("internalFrames");
				
				ContentFrame[] frames = getFramesInOrder();
						
				for (ContentFrame frame: frames){
					if (frame == null)
						continue;
					// Only frames of type internal are saved, in getFramesInOrder order; null
					// slots are skipped.
					if (frame.getFrameType() != "internal")
						continue;
					XmlNode frameNode = frame.saveState();
					frameNode.setAttribute("type", frame.getContent().getFrameType());
					framesNode.addChild(frameNode);
				}					
				root.addChild(framesNode);
	
				StaticWorkspace.getInstance().saveViewSettings(ViewType.WORKSPACE, root);
	
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Failed to save workspace node");
			}
		}
		
		if (frames2 == null)
			return null;
		
		// Runs for any target; each frame whose content returns publish data has it stored under
		// its content id, and a failure for one frame does not stop the others.
		for (ContentFrame frame : (Iterable<ContentFrame>) frames2) {
			try {
				XmlNode node = frame.getContent().createPublishData();
				if (node == null)
					continue;
				StaticWorkspace.getInstance().saveNamedSettings(frame.getContentId(),
					node);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Failed to save node for "
					+ frame.getContentId());
			}
		}
		
		// Always null; the data goes to the static workspace instead.
		return null;
	}
	
	/**
	 * Moving frames between internal and persistent has no effect in this workspace, nor does
	 * adding an empty frame slot.
	 */
	@Override
	public void internalToPersistent(ContentFrame frame) {
		
	}

	@Override
	public void persistentToInternal(ContentFrame frame) {
		
	}

	@Override
	public void addEmptyFrameSlot(String id, Rectangle rectangle, boolean ignored) {
		
	}
}
