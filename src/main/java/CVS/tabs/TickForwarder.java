package CVS.tabs;

import java.util.Objects;

/**
 * Passes ticks along to the tabbed pane.
 */
class TickForwarder implements Ticker
{
	// Target for forwarding.
	final ScrollableTabbedPane owner;

	/**
	 * Ctor.
	 * @param  owner   What gets the forwarded events.
	 */
	TickForwarder(ScrollableTabbedPane owner)
	{
		// Check.
		Objects.requireNonNull(owner);

		// Copy.
		this.owner = owner;
	}

	/**
	 * Each tick asks the owner to auto-scroll its tabs. The owner is never null.
	 */
	@Override
	public void onTick()
	{
		owner.autoScrollTabs();
	}
}
