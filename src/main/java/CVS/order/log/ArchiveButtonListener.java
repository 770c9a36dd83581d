package CVS.order.log;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the archive button's command to the activity panel, which opens the archive window.
 */
class ArchiveButtonListener implements StringActionListener
{
	final OrderActivityPanel owner;

	ArchiveButtonListener(OrderActivityPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String command)
	{
		owner.handleMenuAction(command);
	}
}
