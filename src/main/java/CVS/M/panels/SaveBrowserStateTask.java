/*
 * Pushes the data source settings edited in the preferences dialog to the quote handler as a large
 * operation. The constructor takes a clone of desktopView's settings, so desktopView must already
 * exist; doWork hands that clone to the quote handler and then releases it.
 */
package CVS.M.panels;

import CVS.quotes.DataSourceSettings;
import CVS.quotes.ServerAPI;
import CVS.util.LargeOperation;

import java.util.Objects;

class SaveBrowserStateTask extends LargeOperation {
    private final DataSourceSettings settings;
    final PreferencesDialog dialog;

    public SaveBrowserStateTask(PreferencesDialog owner) {
        super(true);
        Objects.requireNonNull(owner);
        dialog = owner;
        settings = (DataSourceSettings) owner.desktopView.getSettings().clone();
    }

    @Override
    public void doWork() {
        ServerAPI.getInstance().getQuoteHandler().setDataSource(settings);
        settings.release();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void complete() {
    }
}
