package CVS.quotes.monitor;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.workspace.UndoManager;

import java.util.Objects;

class DeleteRowTask extends RunnableTask
{
    /**
     * The data source this task reads from.
     */
    final QuoteMonitorSettings dataSource;

    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    DeleteRowTask(QuoteTablePanel owner, QuoteMonitorSettings dataSource)
    {
        super();
        this.dataSource = dataSource;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void execute()
	{
		try
		{
			// Undo recording is blocked while the saved tab is selected again. The inner catch
			// makes sure unblock still runs after a runtime failure.
			UndoManager.ensureInstance().block();
			try
			{
				int tabIndex = dataSource.getSelectedTab();

				owner.tabs.selectTab(tabIndex);
			}
			catch (final RuntimeException ex)
			{
				ErrorReporter.report(ex, getClass());
			}
			UndoManager.ensureInstance().unblock();
			owner.tabs.setTabsShown(dataSource.isShowTabs());
			owner.updateTabsMenu();
			QuoteMonitorPanel activeRow = owner.tabs.currentPage();

			if (((owner.host != null) && (activeRow != null)) && (owner.host.getActionModel() != null))
			{
				// Delete row stays enabled only while the selected panel has more than one row; a
				// single row disables it.
				owner.host.getActionModel().setActionEnabled("Delete row", activeRow.getRowCount() > 1);
			}
			owner.tabs.refreshPages();
		}
		catch (final Exception t)
		{
			ErrorReporter.report(t, getClass());
		}
	}
}
