/*
 * Base chart box that registers itself as a module of one AbstractChart at a time and ignores
 * every data-set event until a subclass overrides the empty handlers. setChart and release keep
 * that registration in step with the stored chart reference.
 */
package CVS.chart;

import java.util.Vector;

/**
 * An abstract implementation of the chart component
 */
public abstract class AbstractChartComponent extends BaseChartBox implements DataSetListener {

    private ChartLayoutHost owner;
    private AbstractChart listener;

    public AbstractChartComponent(ChartLayoutHost owner, ChartSettings2 settings) {
        super(settings);

        this.owner = owner;
        this.listener = null;
    }

    @Override
    public void release() {
        // A repeated release returns here, so the base release runs only once.
        if (isReleased2()) return;
        if (listener != null) listener.removeModule(this);
        listener = null;
        owner = null;

        super.release();
    }

    @Override
    public void setChart(AbstractChart dataSet) {
        // Detaching from the previous chart first means that switching charts, or passing null,
        // leaves no stale registration behind.
        if (listener != null) listener.removeModule(this);
        if (dataSet != null) dataSet.addModule(this);
        listener = dataSet;
    }

    @Override
    public void onChanged() {}

    @Override
    public void onBarReplaced(PriceBar bp) {}

    @Override
    public void onBarRemoved(PriceBar bp) {}

    @Override
    public void onBarUpdated(PriceBar bp) {}

    @Override
    public void onBarsUpdated(Vector points) {}

    @Override
    public void onBarAdded(PriceBar bp) {}

    @Override
    public void onBarsAdded(Vector points) {}

    @Override
    public void onBarsRemoved(Vector points) {}

}
