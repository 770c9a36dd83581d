/*
 * Wraps one content frame as an executable step that hands the frame back to its FrameLoader to be
 * loaded.
 */
package CVS.workspace;

import CVS.util.Executable;

import java.util.Objects;

class FrameLoadTask implements Executable
{
	private ContentFrame frame;
	final FrameLoader owner;

	public FrameLoadTask(final FrameLoader _owner, final ContentFrame _frame)
	{
		owner = Objects.requireNonNull(_owner);
		this.frame = _frame;
	}

	@Override
	public void execute()
	{
		owner.loadFrame(frame);
	}
}
