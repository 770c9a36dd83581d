/*
 * Shows a message window whose title and text come from two builders, read when the task runs;
 * typeOf maps the severity to the window type and is shared with PrintReportCopyTask.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.accounts.combo.MessageSeverity;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

class PrintReportTask extends RunnableTask {

    final MessageSeverity report;
    final StringBuilder title;
    final StringBuilder subject;

    PrintReportTask(final OrderEntryNotificator owner, MessageSeverity report, StringBuilder title, StringBuilder subject) {
        this.report = report;
        this.title = title;
        this.subject = subject;

        // The owner is only null-checked, not stored.
        if (owner == null) {
            throw new NullPointerException();
        }
    }

    @Override
    protected void execute() {
        new MessageWindow(title.toString(), PrintReportTask.typeOf(report)).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), subject.toString(),
                true);
    }

    /**
     * The window type that shows a message of this severity.
     */
    static MessageType typeOf(MessageSeverity severity) {
        if (severity == MessageSeverity.ERROR) {
            return MessageType.Error;
        }
        // TIMEOUT is shown as a warning; any other severity, including null, falls through to
        // Info.
        if (severity == MessageSeverity.WARNING || severity == MessageSeverity.TIMEOUT) {
            return MessageType.Warning;
        }
        return MessageType.Info;
    }
}
