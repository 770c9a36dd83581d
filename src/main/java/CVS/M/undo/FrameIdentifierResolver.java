package CVS.M.undo;

import CVS.CVSApplication;
import CVS.workspace.ContentFrame;
import CVS.workspace.WorkspaceDesktop;
import CVS.workspace.WorkspaceKey;
import CVS.util.ErrorReporter;

/**
 * This class is used for managing identifiers, which needs to be converted to internal frames in undo//redo list. Beside that it
 * also creates this identifiers.
 */
public class FrameIdentifierResolver
{
	/**
	 * Singleton instance.
	 */
	private static volatile FrameIdentifierResolver instance = null;

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static FrameIdentifierResolver getInstance()
	{
		// Double-checked locking; the volatile field makes the constructed instance visible to
		// other threads.
		if (instance == null) {
			synchronized (FrameIdentifierResolver.class) {
				if (instance == null) instance = new FrameIdentifierResolver();
			}
		}
		return instance;
	}

	/**
	 * Find internal frame according to it's identifier.
	 * 
	 * @param frameId
	 *            frame identifier
	 * @return frame or null if such frame cna't be found.
	 */
	public ContentFrame findFrame(InternalFrameIdentifier frameId)
	{
		try {
			// A null identifier or any lookup error is reported and turned into null, so callers
			// only need a null check.
			WorkspaceDesktop wr = CVSApplication.getInstance().getWorkspacesFrame().getDesktop(frameId.getDesktopId());
			if (wr == null) return null;
			return wr.findFrameByTitleAndId(frameId.getFrameTitle(), frameId.getFrameKey());
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "get frame for identifier: " + frameId);
			return null;
		}
	}

	/**
	 * Create identifier for internal frame.
	 * 
	 * @param frame
	 *            frame to idenitfy
	 * @return identifier or null if can't be assigned
	 */
	public InternalFrameIdentifier identify(ContentFrame frame)
	{
		if (frame == null) return null;
		try {
			// A desktop pane that is not a WorkspaceDesktop throws here and yields null instead of
			// an identifier.
			WorkspaceKey desktopId = ((WorkspaceDesktop) frame.getDesktopPane()).getIdentity();
			String frameTitle = frame.getTitle();
			String frameKey = frame.getContent().getFrameType();
			return new InternalFrameIdentifier(this, desktopId, frameTitle, frameKey);
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "get identifier for frame: " + frame.getTitle());
			return null;
		}
	}
}
