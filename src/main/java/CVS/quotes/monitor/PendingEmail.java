/*
 * Holds one queued email with the time at which it becomes due.
 */
package CVS.quotes.monitor;

import CVS.util.TextUtils;

import java.util.Objects;

class PendingEmail
{
	final String  recipient; // null for account emails
	final String  subject,body;

	/**
	 * the time at which the email should be sent
	 */
	final long sendAfter;

	private final String fromName;


	public PendingEmail(EmailQueue q,String recipient,String subject,String body,String fromName)
	{
		Objects.requireNonNull(q);
		this.recipient = recipient;
		this.subject = subject;
		this.body = body;

		String trimmed   = TextUtils.trim(fromName);
		// A name that is empty after trimming falls back to Quotes Monitor.
		this.fromName = TextUtils.isEmpty(trimmed)? "Quotes Monitor": trimmed;

		// Due 600,000 ms, ten minutes, after creation: an email made at 1,000,000 is sent after
		// 1,600,000.
		sendAfter = System.currentTimeMillis()+600000L;
	}

	public String getFromName()
	{
		return fromName;
	}
}
