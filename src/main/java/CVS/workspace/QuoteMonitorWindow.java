/*
 * Desktop built around a single quote monitor frame created in the constructor. The frame is
 * maximized, with a hidden title bar, locked bounds and no close button. Its content's state
 * listener is wrapped by a QuoteMonitorListener that is given the original. Once a frame is
 * present, further non-persistent frames are turned away, and the desktop reports that it can be
 * neither moved nor removed.
 */
package CVS.workspace;

import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.Property;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.M.staticworkspace.ViewType;
import CVS.xml.XmlNode;

import java.awt.Rectangle;

public final class QuoteMonitorWindow extends WorkspaceDesktop {

	ContentFrame quoteFrame;
	
	private QuoteMonitorListener frameListener2;
	
	
	public QuoteMonitorWindow(String windowId, String relativePath,
			SettingsStore settings, FrameNameRegistry nameRegistry,
			FrameCloseListener frameCloseListener, FrameCollection fc, FrameStateChangeListener stateListener, WorkspaceView view) {
		
		super(windowId, relativePath, settings, nameRegistry, 
				frameCloseListener, fc, stateListener, view);
		
		String frameTitle = settings.registerName("Quote Monitor", false);

		quoteFrame = createFrame(nameRegistry.uniqueNameFor("Quote Monitor", Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Quote Monitor"))),
				frameTitle, "internal", null, new Rectangle(800, 600), false);	
		// The content's own listener is captured before it is replaced, so the wrapper can pass
		// events on to it.
		SettingsLoadListener contentView = quoteFrame.getContent().getStateListener();

		frameListener2 = new QuoteMonitorListener(this, contentView);
		quoteFrame.getContent().setStateListener(frameListener2);

		queueFrameAdd(false, quoteFrame);
		quoteFrame.setMaximizable(true);
		quoteFrame.setClosable(false);
		quoteFrame.setTitleBarVisible(false);
		quoteFrame.setBoundsLocked(true);
		quoteFrame.setMaximized(true);
				
		
	}
	
    @Override
    public void queueFrameAdd(boolean restoring, ContentFrame frame) {
    	if (frame.getFrameType() != "persistent") {
    		if (getFrameCount() >= 1) {
	            // A frame that arrives when one is already present is unhooked from the desktop's
	            // frame listener and handed to the frame cache as closed, instead of being added.
	            frame.removeInternalFrameListener(frameListener);
	            frame.removeMaximumListener(frameListener);
	            frameCache.onClose(frame);
	        } else {
	            super.queueFrameAdd(restoring, frame);
	        }
    	}
    }
    
	public void refreshFrame(ContentFrame frame) {

	}
	
	@Override
	protected void onPropertyChanged(Property property) {
        // The title bar setting is ignored so that the frame's title bar stays hidden.
        if (!property.getName().equals("Show the titlebar"))
            super.onPropertyChanged(property);		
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
		
	}
	
	@Override
	public void loadSettings(XmlNode settings) {
		// The XML argument is not read; the frame's content reapplies its own settings, then the
		// frame is activated and selected.
		quoteFrame.getContent().applySettingsChanges();
		
		quoteFrame.getContent().activate();
		
		quoteFrame.setSelected(true);
	}
	
	@Override
	public XmlNode saveSettings(XmlNode parent) {
		if (quoteFrame == null)
			return null;
		
		XmlNode node = quoteFrame.getContent().createPublishData();
		
		// The content's data is stored under the quote monitor view type, and null is returned
		// whether or not a frame exists.
		StaticWorkspace.getInstance().saveViewSettings(ViewType.QUOTE_MONITOR, node);
		
		return null;
	}
	
}
