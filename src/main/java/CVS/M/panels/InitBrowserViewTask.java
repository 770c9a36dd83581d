/*
 * Builds the quote data source panel for the preferences dialog in two phases: doWork fetches the
 * current data source settings from the quote handler, and complete wraps them in a
 * DataSourcePanel, places it in the dialog's desktop host and sizes it.
 */
package CVS.M.panels;

import CVS.quotes.DataSourcePanel;
import CVS.quotes.DataSourceSettings;
import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;

import java.awt.BorderLayout;
import java.util.Objects;

class InitBrowserViewTask extends LargeOperation {
    /**
     * Handed from doWork to complete; null until doWork has run.
     */
    private DataSourceSettings settings;
    final PreferencesDialog dialog;

    public InitBrowserViewTask(PreferencesDialog owner) {
        super(true);
        Objects.requireNonNull(owner);
        dialog = owner;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        settings = ServerAPI.getInstance().getQuoteHandler().getDataSource();
    }

    @Override
    public void complete() {
        dialog.desktopView = new DataSourcePanel(settings);
        dialog.desktopHost.setLayout(new BorderLayout());
        dialog.desktopHost.add(dialog.desktopView, BorderLayout.CENTER);
        // Sizing reads the dialog's tabbed pane; resizeDesktopView returns without doing anything
        // while that pane or the view is still null.
        dialog.resizeDesktopView();
    }
}
