/*
 * Task wrapper that calls save() on a non-null SmtpConfig when run; SmtpConfig.save submits it
 * from the event thread.
 */
package CVS.G.email;

import CVS.util.RunnableTask;

import java.util.Objects;

class SmtpConfigSaveTask extends RunnableTask {

    final SmtpConfig config;

    SmtpConfigSaveTask(SmtpConfig c) {
        super();
        Objects.requireNonNull(c);
        config = c;
    }

    @Override
    protected void execute() {
        config.save();
    }
}
