/*
 * An application byte-event listener that ignores every event; the constructor only null-checks
 * the controller.
 */
package CVS.orderentry;

import CVS.ByteEventListener;

import java.util.Objects;

class NoOpAccountListener implements ByteEventListener
{
	NoOpAccountListener(final OrderEntryController orderentrycontroller)
	{
		Objects.requireNonNull(orderentrycontroller);
	}

	@Override
	public void onEvent(final byte data)
	{
	}
}
