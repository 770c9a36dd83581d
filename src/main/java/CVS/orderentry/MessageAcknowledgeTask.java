/*
 * A named worker thread that runs the panel's acknowledgeMessages, moving the per-message filter
 * updates off the thread that started it.
 */
package CVS.orderentry;

import CVS.util.WorkerThread;

import java.util.Objects;

class MessageAcknowledgeTask extends WorkerThread
{
	final MessageLogPanel panel;
	
	MessageAcknowledgeTask(final MessageLogPanel messagelogpanel, final String name)
	{
		super(name);
		panel = Objects.requireNonNull(messagelogpanel);
	}
	
	@Override
	public void doWork()
	{
		// acknowlegde the messages
		panel.acknowledgeMessages();
	}
}
