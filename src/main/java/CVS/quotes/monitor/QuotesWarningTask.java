/*
 * Shows a warning window over the table's content pane when run, with its text looked up from the
 * given message key.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class QuotesWarningTask extends RunnableTask
{

    final String message;
    final QuoteTable table;

    QuotesWarningTask(final QuoteTable table, final String message)
    {
        this.message = message;
        this.table = Objects.requireNonNull(table);
    }

    @Override
    protected void execute()
    {
        // The message is a key into the QuotesMonitor messages, not the shown text; the title
        // comes from the General messages.
        final String displayMessage = Messages.getMessage("QuotesMonitor", message);
        final MessageWindow window = new MessageWindow(displayMessage, MessageWindow.warningLevel);
        window.setTitle(Messages.getMessage("General", "Warning"));
        window.buildContent(table.contentPane, true);
        window.show();
    }
}
