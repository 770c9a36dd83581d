/*
 * Holds e-mails whose attachment files are to be sent about ten minutes after they are queued. The
 * single instance comes from DelayedEmailQueueHolder. Its constructor schedules
 * SendDelayedEmailsTask on the Delay_ARM_Email timer group to start after one second and repeat
 * every minute, and that task drains the pending list. shutdown cancels the task, deletes the
 * attachment files still waiting and releases the list.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.G.email.SmtpConfig;

import java.io.File;
import java.util.Iterator;

class DelayedEmailQueue {

    private static DelayedEmailQueueHolder instanceHolder = new DelayedEmailQueueHolder();
    
    private final long delayMillis = 10 * 60 * 1000; // 10 mins
    private final String subject = "Account Risk Monitoring";
    
    /**
     * Package-visible so SendDelayedEmailsTask can read and remove entries; that task synchronizes
     * on this list while it scans it.
     */
    ObjectList pending = new ObjectList(5);
    
    private SendDelayedEmailsTask sendTask = new SendDelayedEmailsTask(this);

    DelayedEmailQueue() {
        TimerRegistry.getInstance().getGroup("Delay_ARM_Email").
            schedule(sendTask, 1000L, 60000L);
    }

    static DelayedEmailQueue getInstance() {
        return (DelayedEmailQueue) instanceHolder.getOrCreate();
    }
    
    final void shutdown() {
        sendTask.cancel();
        deleteTempFiles();
        pending.release();
    }
    
    void enqueue(SmtpConfig config, String title, String filePath) {
        pending.add(new PendingEmail(this, config, title, filePath));
    }
    
    /**
     * Errors while deleting are reported rather than thrown, so shutdown still goes on to release
     * the list.
     */
    private void deleteTempFiles() {
        try {
            if (pending.size() > 0) {
                Iterator iterator = pending.iterator();
                while (iterator.hasNext()) {
                    PendingEmail pending = (PendingEmail) iterator.next();
                    File file = new File(pending.filePath);
                    file.delete();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ARM - cleanup at exit of remaining xls files");
        }
    }

    
    
}
