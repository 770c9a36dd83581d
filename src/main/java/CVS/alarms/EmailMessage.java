/*
 * Plain holder for one queued email, built by EmailNotifier.enqueue and read field by field by
 * EmailSenderThread when it sends.
 */
package CVS.alarms;

import java.util.Objects;

class EmailMessage {
    String subject;
    String body;
    String details;
    String recipient;

    public EmailMessage(EmailNotifier notifier, String subject, String body,
                        String details, String recipient) {
        // The notifier is only checked for null; it is not kept.
        Objects.requireNonNull(notifier);
        this.subject = subject;
      this.body = body;
      this.details = details;
      this.recipient = recipient;
    }
}
