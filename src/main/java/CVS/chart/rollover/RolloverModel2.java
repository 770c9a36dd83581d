/*
 * Owns the list of RolloverOverlay objects that both rollover layers read, along with the style
 * and one formatter shared by every overlay. update rebuilds the list from the chart's rollover
 * helper. It first refreshes the formatter's separator, then releases and clears the old overlays,
 * then creates one overlay for each helper point whose inputs getLine returns. The layers receive
 * a read view through getItems.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDataManager;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Container for rollover items.
 *
 */
public class RolloverModel2 extends LifecycleObject {
    private RolloverStyle style;
    private ObjectList rolloverItems;
    private RolloverFormatter formatter;

    public RolloverModel2(RolloverStyle style) {
        this.style = style;
        formatter = new RolloverFormatter();
        rolloverItems = new ObjectList();
    }

    /**
     * The overlays and the list are released under the list's lock, the same lock update takes, so
     * a rebuild cannot run halfway through a release.
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        synchronized(rolloverItems) {
            for( RolloverOverlay item : (Iterable<RolloverOverlay>)rolloverItems) item.release();
            rolloverItems.release();
        }
        formatter.release();
        style = null;
        super.release();
    }

    public ObjectListView getItems() {
        return rolloverItems.getView();
    }

    public void update(AbstractChart abstractChart) {
        // The separator is refreshed first because the formatter is shared, so the new overlays
        // format with the current chart's separator.
        formatter.updateSeparator(abstractChart);
        try {
            synchronized(rolloverItems) {
                // Old overlays are released before the list is cleared, so none is dropped without
                // its release.
                for( RolloverOverlay item : (Iterable<RolloverOverlay>)rolloverItems) item.release();
                rolloverItems.clear();
                // For other chart types the list stays empty.
                if (abstractChart instanceof ChartDataManager) {
                    ChartDataManager dataManager = (ChartDataManager)abstractChart;
                    RolloverModel helper = dataManager.getRolloverHelper();
                    ObjectListView points = helper.getPoints();
                    // The helper's point list is locked while the rolloverItems lock is already
                    // held, so these two locks are always taken in that order.
                    synchronized(points.getList()) {
                        for( RolloverItem point : (Iterable<RolloverItem>)points) {
                            RolloverInputs inputs = helper.getLine(point.getDataset());
                            // Points without inputs produce no overlay, so there can be fewer
                            // overlays than points.
                            if (null == inputs) continue;

                            RolloverOverlay item2 = new RolloverOverlay(inputs, style, formatter);
                            rolloverItems.add(item2);
                        }
                    }
                }
            }
        }
        catch(Throwable error) {
            // Any error, including one from the helper, is reported and swallowed, and the list
            // keeps whatever overlays were added before the failure.
            ErrorReporter.report(error, getClass(), "Chart - update rollover model");
        }
    }
}
