/*
 * A timer task that sends queued e-mails once their due time has passed. It collects the due
 * entries while synchronized on the queue's pending list. Then, outside the lock, it removes each
 * one, sends its file as an attachment through SmtpEmailSender and deletes the file. Any error is
 * reported, and due entries not yet removed wait in the list for the next run.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.G.email.SmtpEmailSender;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import javax.activation.FileDataSource;

class SendDelayedEmailsTask extends ScheduledTask {

    final DelayedEmailQueue queue;
    
    SendDelayedEmailsTask(DelayedEmailQueue queue) {
        Objects.requireNonNull(queue);
        
        this.queue = queue;
    }

    @Override
    public void execute() {
        sendDueEmails();
    }
    
    private void sendDueEmails() {
        try {
            // nothing pending
            if (queue.pending.size() == 0) return;

            ObjectList sendList = null;
            synchronized (queue.pending) {
                Iterator iterator = queue.pending.iterator();
                while (iterator.hasNext()) {
                    PendingEmail email = (PendingEmail) iterator.next();

                    // The test is strictly later than dueTime. An entry queued at time T is sent
                    // on the first run after T + 600000 ms, so with the one-minute period it can
                    // wait up to about eleven minutes.
                    if (System.currentTimeMillis() > email.dueTime) {
                        if (sendList == null) {
                            sendList = new ObjectList(1);
                        }
                        sendList.add(email);
                    }
                }
            }

            if (sendList != null) {
                Iterator iterator = sendList.iterator();
                while (iterator.hasNext()) {
                    PendingEmail email = (PendingEmail) iterator.next();
                    // The entry is removed by identity before sending, so an e-mail whose send
                    // fails is not picked up again by later runs.
                    queue.pending.removeIdentity(email);

                    FileDataSource attach = new FileDataSource(email.filePath);
                    SmtpEmailSender.sendEmail(email.config, "Account Risk Monitoring", email.fileTitle, attach);

                    new File(email.filePath).delete();
                }

                sendList.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM - send emails with a 10 min delay");
        }
    }

}
