package CVS.quotes.monitor;

import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

/**
 * Holds alarm emails until ten minutes have passed. A timer task checks the queue every minute and
 * sends the emails that are due.
 */
class EmailQueue
{
	private static EmailQueueHolder holder = new EmailQueueHolder();

	// delay the sending of alarms by 10 minutes
	private final long retentionMillis = 10 * 60 * 1000;

	// default sender name of the emails
	private final String queueName = "Quotes Monitor";

	// emails waiting to be sent

	ObjectList pendingEmails = new ObjectList(5);

	private EmailDispatchTask dispatcher;

	EmailQueue()
	{
		dispatcher = new EmailDispatchTask(this);
		// The first check runs after one second, then every 60000 ms.
		TimerRegistry.getInstance().getGroup("Delay_QM_Email").attachRepeating(dispatcher, 1000L, 60000L);// every 1 minute
	}

	static EmailQueue getInstance()
	{
		return (EmailQueue) holder.getOrCreate();
	}
	/**
	 * Stops the timer and releases the list; emails still pending are not sent.
	 */
	final void stopDispatch()
	{
		dispatcher.cancel();
		pendingEmails.release();
	}

	void enqueue(String recipient,String subject,String body,String fromName)
	{
		pendingEmails.add(new PendingEmail(this,recipient,subject,body,fromName));
	}
}
