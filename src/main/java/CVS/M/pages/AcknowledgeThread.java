/*
 * Builds and writes one log line, on a worker thread, recording that a dialog's messages were
 * acknowledged. The line holds the window index, the dialog name, the message count and the user
 * action, followed by the first and last message text read from the shared PagesManager.
 * PagesManager.acknowledge creates and starts this thread only when its message list is not empty.
 * doWork reads pagesManager.messages only when it runs, so the list must still exist at that
 * moment.
 */
package CVS.M.pages;

import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.WorkerThread;
import CVS.orderentry2.PositionWrapper;

import java.util.Objects;

/**
 * Logs the acknowledgement of the popunder messages of a dialog
 */
class AcknowledgeThread extends WorkerThread {
    /** dialog index */
    final int windowIndex;

    /** message count */
    final int messageCount2;

    /** UserAction - ok or cancel */
    final String userAction;
	final PagesManager pagesManager;

    AcknowledgeThread(PagesManager pagesManager, String name, int windowIndex, int messageCount2, String userAction) {
        super(name);
        this.windowIndex = windowIndex;
        this.messageCount2 = messageCount2;
        this.userAction = userAction;
        // Fails fast with a NullPointerException, since doWork dereferences pagesManager for the
        // dialog name and the messages.
        Objects.requireNonNull(pagesManager);
		this.pagesManager = pagesManager;
    }

    /** Writes the acknowledge log line */
    @Override
    public void doWork() {
        // the logline
        String logLine = "";
        try {
            StringBuilder sb = StringBuilderPool.borrow();

            sb.append("[windowIndex=");
            sb.append(windowIndex);
            sb.append("] ");
            sb.append("- Dialog [").append(pagesManager.dialogName);
            sb.append("] acknowledged (").append(messageCount2).append(" messages)");
            sb.append("-> UserAction = ").append(userAction).append(": ");

            // Index 0 and messageCount - 1 are the ends of the whole message list, not of the
            // current page; with a single message both lines show the same text.
            PositionWrapper pw = pagesManager.messages.get(0);
            if (pw != null) {
                sb.append("\n");
                sb.append("First message: ");
                sb.append(pw.getMessage());
            }

            pw = pagesManager.messages.get(pagesManager.messageCount - 1);
            if (pw != null) {
                sb.append("\n");
                sb.append("Last message: ");
                sb.append(pw.getMessage());
            }

            logLine = sb.toString();
            // The builder can go back to the pool before logging because logLine already holds the
            // text.
            StringBuilderPool.recycle(sb);
            OeLogger.logger.log(logLine);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
}
