package CVS.orderentry;

import CVS.CVSApplication;
import CVS.accounts.combo.MessageSeverity;
import CVS.order.messages.MessageWindow;
import CVS.util.RunnableTask;

/**
 * Shows one MessageWindow over the active window. Title and subject are read from the builders
 * when perform runs, so later edits show up. The owner is only null-checked, not stored.
 */
class PrintReportTask extends RunnableTask {

    final MessageSeverity report;
    final StringBuilder title;
    final StringBuilder subject;

    PrintReportTask(final OrderEntryNotificator owner, MessageSeverity report, StringBuilder title, StringBuilder subject) {
        this.report = report;
        this.title = title;
        this.subject = subject;

        if (owner == null) {
            throw new NullPointerException();
        }
    }

    @Override
    protected void perform() {
        new MessageWindow(report, title.toString()).show(CVSApplication.getInstance().getActiveWindow2(), subject.toString(),
                true);
    }

}
