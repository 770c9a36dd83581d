/*
 * Runs on a schedule and sends every queued email whose send time has passed, taking each one out
 * of the queue before it is sent.
 */
package CVS.quotes.monitor;

import CVS.collections.ObjectList;
import CVS.quotes.EmailSender;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

class EmailDispatchTask extends ScheduledTask
{
    /**
     * The queue object this task belongs to.
     */
    final EmailQueue queue;

    EmailDispatchTask(EmailQueue queue)
    {
        super();
        Objects.requireNonNull(queue);
        this.queue = queue;
    }

	@Override
	public void execute()
	{
		sendDueEmails();
	}

	private void sendDueEmails()
	{
		try
		{
			// Checked without the lock, so an empty queue returns at once.
			if (queue.pendingEmails.size() == 0)
			{
				return;
			}

			ObjectList dueEmails = null;
			// Due emails are only collected while holding the queue's lock; sending happens after
			// the lock is released, so it is not held while mail goes out.
			synchronized (queue.pendingEmails)
			{
				for (PendingEmail p : (Iterable<PendingEmail>) queue.pendingEmails)
				{
					// The test is strictly later: an email with sendAfter 1,600,000 is picked up
					// on the first run after 1,600,000 ms, not at it.
					if ((System.currentTimeMillis() > p.sendAfter))
					{
						if (dueEmails == null)
						{
							dueEmails = new ObjectList(1);
						}
						dueEmails.add(p);
					}
				}
			}


			if (dueEmails != null)
			{
				// send the emails that are due
				EmailSender emailSender = EmailSender.getInstance();

				for (PendingEmail p : (Iterable<PendingEmail>) dueEmails)
				{
					queue.pendingEmails.removeIdentity(p);
					// A null recipient marks an account email.
					if (p.recipient != null)
					{
						emailSender.sendEmail(p.recipient, p.getFromName(), p.subject, p.body);
					}
					else
					{
						emailSender.sendAccountEmail(p.getFromName(), p.subject, p.body);
					}
				}
				dueEmails.release();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "QM - send emails with a 10 min delay");
		}
	}
}
