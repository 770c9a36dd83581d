package CVS.workspace;

import CVS.M.staticworkspace.StaticWorkspace;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Loads one frame's saved settings by its content id from the static workspace as its settings
 * load starts, and forwards completion to a delegate.
 */
class FrameSettingsListener implements SettingsLoadListener {

	private SettingsLoadListener delegate;		
	private ContentFrame frame;
	
	public FrameSettingsListener(WorkspaceDesktop2 owner, ContentFrame frame, SettingsLoadListener delegate) {
		
		// The owner is only checked for null, never kept.
		Objects.requireNonNull(owner);
		this.frame = frame;
		this.delegate = delegate;
	}		
	
	@Override
	public void prepare() {		
		load();
	}
	
	@Override
	public void load() {
		
		try {						
			XmlNode settings = StaticWorkspace.getInstance().getNamedSettings(frame.getContentId());
			// With no stored settings the frame keeps its current ones.
			if (settings != null)			
				frame.getContent().onActiveEvent(settings);
		} catch ( Throwable t ) {			
			ErrorReporter.report( t, getClass(), "Failed to load settings for " + frame.getContentId() );			
		}
	}
	
	@Override
	public void finish() {
		delegate.finish();
	}
	
	@Override
	public void save() {}

	@Override
	public void cleanup() {}

	@Override
	public void apply(XmlNode node) {}
}
