/*
 * Reconnect bookkeeping kept per settings object: an atomic disconnect counter starting at zero,
 * the chosen server, and a reset flag.
 */
package CVS.orderentry2;

import java.util.concurrent.atomic.AtomicInteger;

class ReconnectState
{
	final AtomicInteger counter;
	volatile boolean connectToPrimary = true;
	volatile boolean pendingReset = false;


	ReconnectState(boolean connectToPrimary)
	{
		this.connectToPrimary = connectToPrimary;
		this.counter = new AtomicInteger(0);
	}
}
