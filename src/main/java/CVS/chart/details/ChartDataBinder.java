package CVS.chart.details;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.PriceBar;
import CVS.chart.news.NewsCache;
import CVS.chart.news.NewsItem;

/**
 * Links a chart controller and a series source to a {@link DataListener}.
 * Notifications are posted as tasks to the {@link NewsEventBus}. <br>
 */
class ChartDataBinder extends LifecycleObject {
    private AbstractChartController model;
    private NewsCache seriesSource;
    private DataListener listener;        // notifies the owner about data changes

    private ModelListener modelListener;    // listens to data changes

    private SeriesSourceListener seriesSourceListener;    // listens to series source changes

    /**
     * Registers listeners at the model and the series source and schedules the initial notification.
     */
    public ChartDataBinder(AbstractChartController model,
                           NewsCache seriesSource,
                           DataListener listener) {
        this.model = model;
        this.seriesSource = seriesSource;
        this.listener = listener;

        // The initial notification is only posted here, so it reads the model, source and listener
        // as they are when the bus runs the task, not as they are at construction.
        scheduleInitialUpdate();

        // attach the model listener
        modelListener = new ModelListener(this);
        // A null model or source is allowed; nothing is registered for it, and the notify methods
        // that need it return early.
        if (model != null)
            model.addModule(modelListener);

        // attach the series listener
        seriesSourceListener = new SeriesSourceListener(this);
        if (seriesSource != null)
            seriesSource.addListener(seriesSourceListener);
    }

    @Override
    public void release() {
        // A second release is a no-op.
        if (isReleased2()) return;
        super.release();

        // The binder is unregistered before the reference is dropped, so the source stops calling
        // back into a released binder.
        if (seriesSource != null) {
            seriesSource.removeListener(seriesSourceListener);
            seriesSource = null;
        }

        if (model != null) {
            model.removeModule(modelListener);
            model = null;
        }

        // drop the remaining references
        seriesSource = null;
        listener = null;
    }

    private void scheduleInitialUpdate() {
        NewsEventBus.getInstance().post(new SelectionUpdateAction(this));
    }

    public void scheduleReload() {
        NewsEventBus.getInstance().post(new ReloadAction(this));
    }

    final void scheduleShowData(PriceBar data) {
        NewsEventBus.getInstance().post(new ShowDataAction(this, data));
    }

    final void scheduleItemChange(NewsItem item) {
        NewsEventBus.getInstance().post(new ItemChangeAction(this, item));
    }

    final void scheduleHideData(PriceBar data) {
        NewsEventBus.getInstance().post(new HideDataAction(this, data));
    }

    final void scheduleRefreshData(PriceBar data) {
        NewsEventBus.getInstance().post(new RefreshDataAction(this, data));
    }

    /**
     * Passes the current model and series source to the listener.
     */
    final void notifySeriesChanged() {
        // Tasks posted before release can still run after it; this guard and the null checks below
        // turn them into no-ops.
        if (isReleased2()) return; // verify we are alive

        // Fields are copied to locals so that a release clearing them between the check and the
        // call cannot hand the listener a null.
        AbstractChartController model = this.model;
        DataListener listener = this.listener;
        NewsCache seriesSource = this.seriesSource;
        // All three are required, so a binder built with a null source never reports a series
        // selection.
        if (model == null || seriesSource == null || listener == null) return;

        listener.onSeriesSelected(model, seriesSource);
    }

    /**
     * Tells the listener that the data was reloaded.
     */
    final void notifyReloaded() {
        if (isReleased2()) return; // verify we are alive

        DataListener listener = this.listener;
        if (listener == null) return;

        listener.onReload();
    }

    final void notifyDataShown(PriceBar data) {
        if (isReleased2()) return; // verify we are alive

        AbstractChartController model = this.model;
        DataListener listener = this.listener;
        if (model == null || listener == null) return;

        listener.onDataShown(model, data);
    }

    final void notifyDataHidden(PriceBar data) {
        if (isReleased2()) return; // verify we are alive

        AbstractChartController model = this.model;
        DataListener listener = this.listener;
        if (model == null || listener == null) return;

        listener.onDataHidden(model, data);
    }

    final void notifyDataRefreshed(PriceBar data) {
        if (isReleased2()) return; // verify we are alive

        AbstractChartController model = this.model;
        DataListener listener = this.listener;
        if (model == null || listener == null) return;

        listener.onDataRefreshed(model, data);
    }

    final void notifyItemChanged(NewsItem item) {
        if (isReleased2()) return; // verify we are alive

        NewsCache seriesSource = this.seriesSource;
        DataListener listener = this.listener;
        if (seriesSource == null || listener == null) return;

        listener.onItemChanged(seriesSource, item);
    }


}
