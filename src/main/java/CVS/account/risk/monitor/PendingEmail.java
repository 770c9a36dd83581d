/*
 * One queued e-mail: the SMTP configuration, the attachment title and file path, and a due time
 * set 600000 ms (ten minutes) after construction.
 */
package CVS.account.risk.monitor;

import CVS.G.email.SmtpConfig;

import java.util.Objects;

class PendingEmail {

    SmtpConfig config;
    String fileTitle;
    String filePath;
    long dueTime;

    PendingEmail(DelayedEmailQueue source, SmtpConfig config, String fileTitle, String filePath) {
        Objects.requireNonNull(source);

        this.config = config;
        this.fileTitle = fileTitle;
        this.filePath = filePath;

        dueTime = System.currentTimeMillis() + 600000L;
    }
}
