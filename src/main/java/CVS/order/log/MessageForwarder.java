/*
 * Hands every log entry it is notified of to the owning panel's live updater queue.
 */
package CVS.order.log;

import java.util.Objects;

class MessageForwarder implements LogEntryListener
{

	final OrderActivityPanel owner;	
	
	MessageForwarder(OrderActivityPanel owner)
	{		
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void onEntry(LogEntry message)
	{
		owner.liveLogUpdater.enqueue(message);		
	}
}
