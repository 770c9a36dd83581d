package CVS.orderentry.watermark;

import CVS.ByteEventListener;

import java.util.Objects;

class FrameManagerEventListener implements ByteEventListener
{
	final FrameManager manager;

	FrameManagerEventListener(FrameManager p_manager)
	{
		super();
		Objects.requireNonNull(p_manager);
		manager = p_manager;
	}

	/** Closes the frame when the application sends event code 2. */
	@Override
	public void onEvent(byte p_event)
	{
		// Only event code 2 closes the frame. All other codes are ignored.
		if (p_event == 2)
		{
			manager.closeFrame();
		}
	}
}
