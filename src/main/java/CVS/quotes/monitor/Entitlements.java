package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.ExportCompleteDialog;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Tells the user, on the event thread, that the quote tables were exported to the given file.
 */
class Entitlements extends RunnableTask
{
    final QuoteTablePanel owner;
    final String fileName;

    Entitlements(QuoteTablePanel owner, String fileName)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.fileName = fileName;
    }

	@Override
	public void execute()
	{
		try {
			ExportCompleteDialog dialog = new ExportCompleteDialog(fileName);
			dialog.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
			dialog.destroy();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Export to Excel - show the completion notice");
		}
	}
}
