package CVS.chart.vtc;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.ServiceLocator;
import CVS.quotes.VolumeTracker;
import CVS.util.ContextRegistry;

/**
 * Binds a {@link VolumeTracker} to a Volume Trade Cluster (VTC).
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Attach/detach a listener to a {@link VolumeTracker}</li>
 *   <li>Expose the currently bound {@link VolumeTracker}</li>
 *   <li>Notify the owning Volume Trade Cluster of data updates</li>
 * </ul>
 *
 * Attaching and detaching is posted as tasks to the "Chart" context.
 */
class ChartBinding extends LifecycleObject {

    /**
     * Owning view.
     * @see Refreshable
     */
    private Refreshable listener;

    /**
     * Internal listener instance attached to the trackers.
     */
    private ChartListener chartListener;

    /**
     * Indicates whether this binding is currently active.
     */
    private boolean active;

    /**
     * Contract is currently bound to this instance.
     */
    private Contract series;

	/**
	 * Trade/volume trackers currently associated with the view.
	 */
	private VolumeTracker data;

    /**
     * Creates a new bridge bound to its owning view.
     *
     * @param listener owning view
     */
    public ChartBinding(Refreshable listener) {
        this.listener = listener;

        this.active = false;
    }

    /**
     * Releases listener references and detaches from trackers.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        if (active && series != null) {
            // Posted like the removal in updateSeries. listener is cleared below, so the detach's
            // fireChanged no longer reaches the owner.
            ContextRegistry.getOrCreateInstance().getContext("Chart").post(
                    new RemoveSeriesTask(this, series));

            series = null;
        }

        this.listener = null;

        super.release();
    }

    /**
     * Activates or deactivates the binding.
     * Deactivation detaches the current {@link VolumeTracker}.
     *
     * @param newValue new active state
     */
    public void setActive(boolean newValue) {
        updateSeries(newValue, series);
    }

    /**
     * Sets the currently bound contract for this bridge.
     *
     * <p>
     * If active and the contract changes, the underlying
     * {@link VolumeTracker} is replaced.
     * </p>
     *
     * @param newValue new contract (or {@code null} to clear data)
     */
    public void setSeries(Contract newValue) {
        updateSeries(this.active, newValue);
    }

    /**
     * Updates active state and series, detaching and attaching trackers as needed.
     */
    private void updateSeries(boolean newActive, Contract newSeries) {
        // Trackers are bound only while active and a contract is set; the cases below compare this
        // state before and after.
        boolean prevVisible = active && series != null;
        boolean newVisible = newActive && newSeries != null;

        // None
        if (!prevVisible && !newVisible) {
            active = newActive;
            series = newSeries;

            return;
        }

        // All
        if (prevVisible && newVisible && series.equals(newSeries)) {
            active = newActive;
            series = newSeries;

            return;
        }

        // Remove
        if (prevVisible) {
            ContextRegistry.getOrCreateInstance().getContext("Chart").post(
                    new RemoveSeriesTask(this, series));
        }

        // The fields change at once, but data and the listener change only when the posted tasks
        // run, so getData() can return the old tracker meanwhile.
        active = newActive;
        series = newSeries;

        if (newVisible) {
            ContextRegistry.getOrCreateInstance().getContext("Chart").post(
                    new AddSeriesTask(this, newSeries));
        }
    }

    /**
     * Attaches this bridge to the trackers associated with
     * the provided contract.
     *
     * @param risk contract whose trackers are attached
     */
    final void attachSeries(Contract risk) {
        // The handler may return no tracker; then no listener is added and getData() stays null,
        // so nothing is painted.
        data = ServiceLocator.getInstance().getQuoteHandler().getQuoteCacheApi().subscribe(risk);
        if (data != null) {
            chartListener = new ChartListener(this);
            data.addListener(chartListener);
        }
    }

    /**
     * Detaches this bridge from the current trackers, removes the
     * trackers of the provided contract and notifies the owner.
     *
     * @param risk contract whose trackers are removed
     */
    final void detachSeries(Contract risk) {
        // Detaches whichever tracker is current, then removes the tracker of the given contract.
        if (data != null) {
            data.removeListener(chartListener);
            chartListener = null;
            data = null;
        }

        ServiceLocator.getInstance().getQuoteHandler().getQuoteCacheApi().unsubscribe(risk);

        // The owner is notified even when no tracker was attached.
        fireChanged();
    }

    /**
     * Returns the currently associated trackers.
     *
     * @return current trackers or {@code null}
     */
    public VolumeTracker getData() {
        return data;
    }

    /**
     * Notifies the owning VTC of new or updated data.
     */
    final void fireChanged() {
        // Read once into a local because release() sets the field to null; after release this does
        // nothing.
        Refreshable tmp = this.listener;

        if (tmp != null) {
            tmp.refresh();
        }
    }

}
