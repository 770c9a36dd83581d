package CVS.trades.recap;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.PriceModeListener;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.trades.recap2.TradesRecap;
import CVS.trades.recap2.TradesRecapContext2;
import CVS.trades.recap2.TradesRecapListener;
import CVS.trades.recap2.TradesRecapMonitor;
import CVS.q.H.look.DataSettings;
import CVS.q.H.look.Settings;
import CVS.q.H.trades.TradesRecapActions;
import CVS.q.H.trades.TradesRecapJob;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Objects;

// Loads recap data and keeps views up to date
public class ContentPane extends LifecycleObject implements PriceModeListener, TradesRecapListener {

    private final ModelListener modelListener;
    // Properties
    private final Settings model;
    private final ObjectList<ContentListener> listeners;
    /**
     * Guards selection, dataSource, dataLoader and the three content fields.
     */
    private final Object lock = new Object();

    // Data
    private AccountDescription selection;
    // The data source that provides the recaps
    private TradesRecapContext2 dataSource;
    // The current lists of recaps
    TradesRecap currentContent;
    // Data loader
    private TradesRecapMonitor dataLoader;

    // Previously obtained lists of recaps need to stay on screen till they are replaced by new lists
    TradesRecap previousContent;
    // Older lists of recaps that can be released/garbage-collected
    TradesRecap olderContent;

    /**
     * Volatile because runRecap and release read it without the lock, from whichever thread calls
     * refresh, including the reload timer.
     */
    private volatile DisplayMode2 displayMode;

    final ReloadScheduler reloadScheduler;

    // Constructor
    public ContentPane(Settings model) {
        this.model = model;
        listeners = new ObjectList<>();
        reloadScheduler = new ReloadScheduler(this);
        modelListener = new ModelListener(this);
    }

    // Releases the listeners, the contents and the data loader
    @Override
    protected void release() {
        if (isReleased2()) return;
        listeners.release();
        // Use existing application context to schedule task for asynchronous release.
        if (ContextRegistry.getOrCreateInstance() != null)
            ContextRegistry.getOrCreateInstance().getDefaultContext().schedule(new ModelReleaseTask(this));

        // The loader is released synchronously; the content fields are left to ModelReleaseTask.
        if (dataLoader != null) {
            dataLoader.release();
            dataLoader = null;
        }

        // The model listener is registered only while in FORE mode, so it is removed only then.
        if (displayMode == DisplayMode2.FORE) {
            OrderEntryAPI o = OrderEntryAPI.getInstance();
            if (o != null) {
                o.removeEventListener(modelListener);
            }
        }
        reloadScheduler.release();

        super.release();
    }

    // Fills the given recap content unless the view is in the background
    private void runRecap(TradesRecap content) {
        // In BACK mode updateContent still creates and rotates content, but it is never filled.
        if (isReleased2() || displayMode == DisplayMode2.BACK) {
            return;
        }
        // Run the recap job as a named operation
        SwingUtils.runLargeOperationNamed(new TradesRecapJob(this,
                content, model.getDataSettings()), "TradesRecap");
    }

    // Refreshes the data
    private void updateContent() {
        try {
            TradesRecap oldContent;

            synchronized (lock) {
                // Compared by reference: any change of the selection object rebuilds the loader,
                // and the source below likewise.
                if (dataLoader != null && dataLoader.getAccount() != selection) {
                    dataLoader.release();
                    dataLoader = null;
                }

                // With no selection there is no loader, but a data source is still created for the
                // null account.
                if (dataLoader == null && selection != null) {
                    dataLoader = new TradesRecapMonitor(this, selection);
                }

                if (dataSource != null && dataSource.getAccount() != selection) {
                    dataSource.release();
                    dataSource = null;
                }

                // Obtain a new data source
                if (dataSource == null) {
                    dataSource = TradesRecapContext2.forAccount(selection, null);
                }

                // Rotate the content history
                oldContent = olderContent;
                olderContent = previousContent;
                previousContent = currentContent;

                int precision = model.getDataSettings().getAveragePricePrecision();
                // Precision is read on every reload, so a precision change takes effect only after
                // a refresh.
                currentContent = new TradesRecap(dataSource, precision);
                // Fills the new content from the source
                runRecap(currentContent);
            }

            // Released outside the lock so a slow release does not block setSelection or
            // handleAction.
            if (oldContent != null) {
                oldContent.release();
            }
        } catch (Throwable t) {
            // Failures are reported and swallowed so one bad reload does not break the timer or
            // the caller.
            ErrorReporter.report(t, getClass(), "ContentPane - update() - ");
        }
    }

    // Reloads when the recap data changes
    @Override
    public void update() {
        updateContent();
    }

    // Selects a new account
    public void setSelection(AccountDescription selection) {
        if (isReleased2()) return;

        // Selecting an equal account, or null again, does not reload.
        if (Objects.equals(selection, this.selection)) return;

        synchronized (lock) {
            // Only the write needs the lock here; updateContent takes it again itself.
            this.selection = selection;
        }
        updateContent();
    }

    // Handles user actions
    public void handleAction(String command) {
        TradesRecap content;
        synchronized (lock) {
            // May still be null before the first load; it is passed on as is.
            content = currentContent;
        }
        switch (command) {
            case "Print":
                TradesRecapActions.refreshData(content);
                break;
            case "Copy to Clipboard":
                TradesRecapActions.copyToClipboard(content);
                break;
            case "Save":
                TradesRecapActions.saveCsv(content);
                break;
            // Unknown commands are ignored.
            default:
                break;
        }
    }

    // Notifies the views that building of the given content has started
    public void fireContentLoaded(TradesRecap content) {
        listeners.forEach(item -> item.onContentLoaded(content));
    }

    // Notifies the views that the given content can be shown
    public void fireContentReleased(TradesRecap content) {
        listeners.forEach(item -> item.onContentReleased(content));
    }

    // Adds a new listener
    public void addListener(ContentListener listener) {
        listeners.add(listener);
    }

    // No action needed
    public void onSettingsLoading(DataSettings settings) {
    }

    // Applies new settings
    public void onSettingsChanged(DataSettings settings) {
        refresh();
    }

    // Refreshes the content
    public void refresh() {
        updateContent();
    }

    @Override
    public void modeChanged(boolean adaptive) {
        refresh();
    }

    public void setDisplayMode(DisplayMode2 mode) {
        // Repeated calls with the same mode return early, so the listener is never added twice.
        if (isReleased2() || displayMode == mode)
            return;
        displayMode = mode;
        if (displayMode == DisplayMode2.BACK) {
            OrderEntryAPI.getInstance().removeEventListener(modelListener);
        } else if (displayMode == DisplayMode2.FORE) {
            OrderEntryAPI.getInstance().addEventListener(modelListener);
            // Reloads on entering FORE, since content was not filled while in BACK.
            refresh();
        }
    }
}
