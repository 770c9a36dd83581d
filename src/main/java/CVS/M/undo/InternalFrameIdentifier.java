package CVS.M.undo;

import CVS.workspace.WorkspaceKey;

import java.util.Objects;

/**
 * This class represents ID of the internal frame, which is not bound to specific class. But is used for finding process, when
 * creating undo or redo action.
 */
public class InternalFrameIdentifier
{
	/**
	 * Identification of worksace desktop, in which frame was defined.
	 */
	private WorkspaceKey desktopId;

	/**
	 * Frame title. Frame title is part of identification, because frame in one desktop can't have same title.
	 */
	private String frameTitle;

	/**
	 * Frame id (content id in content frame).
	 */
	private String frameKey;

	/**
	 * Text representing ID.
	 */
	private String text;

	/**
	 * Standard constructor.
	 * 
	 * @param desktopId
	 *            desktop ID
	 * @param frameTitle
	 *            frame title
	 * @param frameId
	 *            content ID
	 */
	public InternalFrameIdentifier(FrameIdentifierResolver _group, WorkspaceKey desktopId, String frameTitle, String frameId)
	{
		super();
		// A resolver instance must be passed, so identifiers are made through
		// FrameIdentifierResolver.
		Objects.requireNonNull(_group);

		this.desktopId = desktopId;
		this.frameTitle = frameTitle;
		this.frameKey = frameId;

		// Built once. For a desktop key printing W1, title Chart and key price the text is
		// "[W1,Chart,price]"; null parts print as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append('[');
		buffer.append(desktopId);
		buffer.append(',');
		buffer.append(frameTitle);
		buffer.append(',');
		buffer.append(frameId);
		buffer.append(']');
		text = buffer.toString();
	}

	/**
	 * Get desktop ID.
	 * 
	 * @return desktop ID
	 */
	public WorkspaceKey getDesktopId()
	{
		return desktopId;
	}

	/**
	 * Get frame title.
	 * 
	 * @return frame title
	 */
	public String getFrameTitle()
	{
		return frameTitle;
	}

	/**
	 * Get content (frame) id.
	 * 
	 * @return content id
	 */
	public String getFrameKey()
	{
		return frameKey;
	}

	/**
	 * Get identifier.
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * Get identifier hashcode.
	 * 
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hash and equality both use the same text, so they stay consistent for use as map keys.
		return text.hashCode();
	}

	/**
	 * Test, if objects are equal. Two ids are equal, if their strings are equal.
	 * 
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		// Any identifier with the same text is equal, however it was built.
		if (o instanceof InternalFrameIdentifier) return o.toString().equals(text);
		return false;
	}
}
