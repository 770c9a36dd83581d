/*
 * Captures a snapshot of a workspace's frames and later replays it onto a workspace. The
 * constructor stores one WindowKey per frame, holding its content id, bounds and state (maximum,
 * iconized or normal), plus the workspace key and auto-arrange flag. applyStatus matches saved
 * keys to live frames by content id, restores state and bounds, then passes the auto-arrange flag
 * to the internal desktop or to the matching external workspace. Equality compares only the
 * ordered list of window keys.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Objects;

/**
 * Preserves the state and bounds of the frames within a workspace.
 */
public class FrameStatus extends CVS.LifecycleObject{

	private boolean autoArrange;	
	private ObjectList frames;
	private WorkspaceKey workspaceKey;	
	
	/**
	 * Captures the frame status of the given workspace.
	 * 
	 * @param workspace
	 *            the workspace
	 */
	public FrameStatus( WorkspaceDesktop workspace ) {
		workspaceKey = workspace.getIdentity();		
		autoArrange = workspace.isAutoArrange();

		ContentFrame[] originalFrames = workspace.getFramesArray();		

		if (originalFrames == null || originalFrames.length == 0){
			frames = new ObjectList(0);
			return;
		}

		frames = new ObjectList( originalFrames.length );
		for (int i = 0; i < originalFrames.length; ++i) {
			ContentFrame original = originalFrames[ i ];
			// A maximized frame's current bounds fill the desktop, so its normal bounds are stored
			// instead; applyStatus puts them back with setNormalBounds.
			Rectangle area = original.isMaximum() ? original.getNormalBounds() : original.getBounds();
			// Maximum is checked first, so a frame reporting both maximum and icon is saved as
			// MAXIMUM.
			WindowKey windowKey = new WindowKey( this, original.getContentId(), area,
				(original.isMaximum() ? FrameState.MAXIMUM
					: (original.isIcon() ? FrameState.ICONIZED : FrameState.NORMAL)) );
			frames.add( windowKey );
		}
	}
	
	@Override
	public void release(){
		// A second call returns early, so the frame list is released only once.
		if (isReleased2()){
			return;
		}
		frames.release();
		super.release();
	}	

	/**
	 * Gets the workspace key.
	 * 
	 * @return the workspace key
	 */
	public WorkspaceKey getWorkspaceKey() {
		return workspaceKey;
	}

	/**
	 * Gets auto arrange.
	 * 
	 * @return the auto arrange
	 */
	public boolean getAutoArrange() {
		return autoArrange;
	}	
	
	/**
	 * Applies the previously saved status to the specific workspace passed in.
	 * @param workspace The workspace to apply the previously saved status onto.
	 */
	public void applyStatus( WorkspaceDesktop workspace ) {
		try {
			
			if (frames.size() == 0)
				return;

			// Keyed by content id; if two saved keys share a name, the later one wins. Live frames
			// with no saved key are left as they are.
			HashMap<String,WindowKey> mappedFrames = 
				new HashMap<String,WindowKey>(frames.size());
			for( int i = 0; i < frames.size(); ++i ) {
				
				WindowKey windowKey = (WindowKey) frames.get( i );
				mappedFrames.put( windowKey.getName(), windowKey);
			}
			
			ContentFrame[] actualFrames = workspace.getFramesArray();

			for( int i = 0; i < actualFrames.length; ++i ) {
				
				ContentFrame frame = actualFrames[ i ];				
				WindowKey windowKey = mappedFrames.get(frame.getContentId());

				if (windowKey != null){
					
					FrameState state = windowKey.getKind();

					// Icon state is set first, then maximum; for NORMAL both are cleared again
					// below.
					if (state == FrameState.ICONIZED)					
						frame.setIcon(true);
					else
						frame.setIcon(false);
					if (state == FrameState.MAXIMUM)
						frame.setMaximum(true);
					else
						frame.setMaximum(false);
					if (state == FrameState.NORMAL) {
						frame.setIcon(false);
						frame.setMaximum(false);
					}
					
					Rectangle area = windowKey.getBounds();
					
					// For MAXIMUM the saved area is the pre-maximize size, e.g. a frame saved
					// maximized with normal bounds 0,0,400x300 stays maximized and returns to
					// 400x300 when restored.
					if (state == FrameState.MAXIMUM)					
						frame.setNormalBounds(area);
					else
						frame.setBounds(area);
				}
				
			}
			
			WorkspacesFrame wsDesktop = CVSApplication.getInstance().getWorkspacesFrame();
			// An internal workspace applies auto-arrange through the shared workspaces frame; an
			// external one goes through its own window, and nothing happens if none is found.
			if (workspace.getInternalMode()){
				wsDesktop.applyAutoArrange(autoArrange, false);
			}
			else {

				ExternalWorkspace external = wsDesktop.findExternalWorkspace(workspace);
				if (external != null)
					external.applyAutoArrange(autoArrange, false);
			}
		} catch (Throwable e){
			// Any failure is reported and the rest of the restore stops; frames already updated
			// keep their new state.
			ErrorReporter.report(e,getClass(),"apply the previously saved status to a workspace");
		}
	}

	@Override
	public boolean equals(Object obj) {

		try {

			if (obj == null)
				return false;

			if (this == obj) {
				return true;
			}

			// A non-FrameStatus argument makes this cast throw, which the catch below turns into
			// false.
			FrameStatus otherStatus = (FrameStatus) obj;
			if (frames.size() != otherStatus.frames.size())
				return false;

			// Order matters: the same keys in another order compare unequal. Auto-arrange and the
			// workspace key are not compared.
			for(int i = 0; i < frames.size(); i++){

				WindowKey window1 = (WindowKey) frames.get(i);
				WindowKey window2 = (WindowKey) otherStatus.frames.get(i);
				if (!window1.equals(window2))
					return false;
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result
				+ Objects.hashCode(frames);
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		for (int i = 0; i < frames.size(); ++i) {
			WindowKey windowKey = (WindowKey)frames.get(i);
			if (i > 0) sb.append(", ");
			// Each key renders as ["name", KIND, x, y, width, height], e.g. {["c1", NORMAL, 10,
			// 20, 300, 200]}.
			sb.append("[\"").append(windowKey.getName()).append("\", ").
				append(windowKey.getKind()).append(", ").append(windowKey.getBounds().x).append(", ").
				append(windowKey.getBounds().y).append(", ").append(windowKey.getBounds().width).append(", ").
				append(windowKey.getBounds().height).append(']');
		}
		sb.append('}');

		return sb.toString();
	}

}
