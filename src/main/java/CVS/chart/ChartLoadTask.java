package CVS.chart;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.util.Objects;

/**
 * The ChartLoadTask class rebuilds the chart's internal model with the
 * specified chart parameters and then finishes the load on the "Charts"
 * context.
 */
abstract class ChartLoadTask extends WaitingThread {
    final ChartContainer chart;

    private boolean readOnly;

    private boolean replace;

    /**
     * When saveState is true, the parent window focus is restored after the
     * load has finished.
     */
    private boolean saveState;


    /**
     * The locked value is true if the chart busy flag still has to be
     * acquired when doWork() starts.
     */
    private boolean locked;

    private ModeFlags options;

    private DataSource2 dataSource;

    /**
     * The primitives node taken before the build; null when readOnly is true.
     */
    private XmlNode result;

    /**
     * Off the event thread, construction blocks until the chart's busy flag is free.
     */
    public ChartLoadTask(ChartContainer chart, Component component, String name, boolean readOnly, boolean replace, boolean saveState, DataSource2 dataSource,  ModeFlags options) {
        super(component,  name);
        Objects.requireNonNull(chart);
        this.chart = chart;
        this.readOnly = readOnly;
        this.replace = replace;
        this.saveState = saveState;
        this.options = options;
        this.dataSource = dataSource;

        result = null;
        // On the event thread the busy flag is acquired later in doWork()
        if (CVS.util.SwingUtils.isOnEventThread()) {
            // Deferring the wait to doWork() keeps the event thread out of the sleep loop.
            locked = true;
        }
        // Otherwise, wait for the busy flag right away
        else {
            disposeWindow();
        }
    }

    /**
     * Waits in 10 ms steps until chart.active is clear, then takes it and unlocks the overlay
     * manager; finish() relocks and releases both.
     */
    private void disposeWindow() {
        locked = false;
        while (chart.active) {
            try {
                Thread.sleep(10L);
            } catch (Throwable t) {
                // An interrupted sleep ends the wait, and the flag is taken anyway.
                break;
            }
        }
        chart.active = true;
        chart.overlayManager.setLockedAll(false);
    }

    @Override
    public void doWork() {
        if (locked) {
            disposeWindow();
        }
        // suspend chart actions while building chart
        chart.chartPane.suspendActions();

        try {
            // Taken before the build so that finish() can restore the primitives onto the rebuilt
            // chart.
            result = !readOnly ? chart.chartPane.getPrimitivesNode() : null;
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(),
                    "load chart - primitives node");
        }
        // Each step is caught separately so the result task below is always queued.
        try {
            buildChart(options);
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "load chart");
        }

        // finish() runs on the Charts context and releases the busy flag, so this enqueue must not
        // be skipped.
        CVS.util.ContextRegistry.getOrCreateInstance().getContext("Charts").enqueue(new ChartResultTask(this, result, saveState));
    }

    /**
     * Finishes the load once the build has completed.
     *
     * @param state
     * @param saveState
     */
    final void finish(XmlNode state, boolean saveState) {
        // Only when the chart instance has survived the load phase will the
        // load state be updated.
        if (!chart.chartPane.canClose()) {
            try {
                chart.refreshScheduler.updateGap(replace);
                // Read-only loads reapply settings instead of restoring the snapshot; zoom bounds
                // are updated only while a refresh is pending.
                if (readOnly) {
                    chart.chartPane.onPrepare();
                    chart.chartPane.saveContent();
                    chart.applyChartSettings(chart.getChartSettingsModule());
                    if (chart.refreshScheduler.isBestFit()) {
                        chart.updateZoomBounds(false);
                    }
                }
                else {
                    chart.chartPane.restoreState(state);
                    chart.updateScrollBar();
                }
            } catch (Throwable t) {
                CVS.util.ErrorReporter.report(t, getClass(), "run after execute");
            }
        }
        // Relocking and releasing the flag happen even when the chart is closing or the restore
        // failed.
        chart.overlayManager.setLockedAll(true);

        this.chart.chartPane.finishLoading();
        // release the busy flag
        chart.active = false;
        if (!saveState) {
            return;
        }
        // restore the parent window focus on the event thread
        CVS.util.SwingUtils.invokeLater(new FocusRestoreTask(this));
    }

    abstract protected void buildChart(ModeFlags options);

    public DataSource2 getDataSource()
    {
        return this.dataSource;
    }
}
