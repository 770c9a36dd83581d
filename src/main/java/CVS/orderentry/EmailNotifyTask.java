/*
 * A named worker thread that sends one email with the stored subject, body and recipients, using
 * the sender's client identity and profile name. A failed send is reported to the user through a
 * dialog on the Swing thread and to the event log. The shared OrderEmailSender.debug flag limits
 * this to the first failure seen while the flag stays set.
 */
package CVS.orderentry;

import CVS.quotes.EmailSender;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

class EmailNotifyTask extends WorkerThread
{
	final String subject;
	final String body;
	final String recipients;
	final OrderEmailSender emailSender;
	private static final Object reportLock = new Object();

	EmailNotifyTask(final OrderEmailSender orderemailsender, final String name, final String emailSubject,
			final String emailBody, final String emailRecipients)
	{
		super(name);
		subject = emailSubject;
		body = emailBody;
		recipients = emailRecipients;
		emailSender = Objects.requireNonNull(orderemailsender);
	}

	@Override
	public void doWork()
	{
		final EmailSender emailer = EmailSender.getInstance();
		if(!emailer.sendEmailFrom(emailer.getDefaultRecipient(), emailSender.clientIdentity, emailSender.profileName, subject,
				body, recipients))
		{
			// The static lock makes checking and setting the flag one step, so two tasks failing
			// at once cannot both pass and both show a dialog; later failures return silently.
			synchronized(reportLock)
			{
				if(OrderEmailSender.debug)
					return;
				OrderEmailSender.debug = true;
			}
			SwingUtils.invokeNowOrLater(new EmailErrorDialogTask(this));
			EventReporter.report("Unable to send email notifications - send mail request was unsuccessfull", getClass());
		}
	}
}
