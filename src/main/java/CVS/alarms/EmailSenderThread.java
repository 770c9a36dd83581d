/*
 * Background worker that drains EmailNotifier's message queue. It passes each message's recipient,
 * subject, body and details, with the notifier's brand and product names, to EmailSender. The loop
 * keeps running after a stop request until the queue is empty, so nothing already queued is lost.
 */
package CVS.alarms;

import CVS.quotes.EmailSender;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class EmailSenderThread
    extends WorkerThread {
    /**
     * Set only by an interrupt during the idle sleep; once true the loop ends as soon as
     * messageQueue is empty.
     */
    private boolean stopRequested = false;
    final EmailNotifier owner;

    public EmailSenderThread(EmailNotifier notifier) {
        Objects.requireNonNull(notifier);
        this.owner = notifier;
    }

    @Override
    protected void doWork() {
        while (!this.stopRequested || !this.owner.messageQueue.isEmpty()) {
            // When the queue is empty the thread polls every 200 ms. An interrupt during the sleep
            // ends the loop once the queue is sent; any other exception is reported and polling
            // goes on.
            if (this.owner.messageQueue.isEmpty()) {
                try {
                    this.sleep(200L);
                }
                catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        this.stopRequested = true;
                    }
                    else {
                        ErrorReporter.report(e, this.getClass(), "Send email thread");
                    }
                }
            }
            else {
                // Removal and the send both happen while the queue's lock is held.
                synchronized (this.owner.messageQueue) {
                    // enqueue adds at the head, so the last element is the oldest message.
                    EmailMessage message = (EmailMessage)this.owner.messageQueue.getLast();
                    this.owner.messageQueue.removeLast();
                    EmailSender.getInstance().sendEmailFrom(message.recipient, this.owner.brandName,
                                                            this.owner.productName,
                                                            message.subject, message.body,
                                                            message.details);
                }
            }
        }

    }
}
