/*
 * Adapts RangeListener for FrameManager: onEnd closes the managed frame, and onBegin and onMove
 * ignore their calls. FrameManager registers it on each panel it opens.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class FrameManagerListener implements RangeListener
{
	final FrameManager manager;

	FrameManagerListener(FrameManager p_manager)
	{
		super();
		Objects.requireNonNull(p_manager);
		manager = p_manager;
	}

	@Override
	public void onBegin()
	{
	}

	@Override
	public void onEnd()
	{
		manager.closeFrame();
	}

	@Override
	public void onMove(int p_position, int p_count)
	{
	}
}
