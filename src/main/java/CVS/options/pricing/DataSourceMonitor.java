/*
 * Feeds position data from a DataSourceView into the position set inherited from
 * NetPositionsMonitor2. The constructor registers for source events and pushes the current data
 * once. Init and update events push again, and dispose events are ignored. release detaches from
 * the source before the superclass is released, and pushes stop after that because the source
 * field is null.
 */
package CVS.options.pricing;

import CVS.orderentry.watermark.DataSourceHandle;
import CVS.orderentry.watermark.DataSourceListener;
import CVS.orderentry.watermark.DataSourceView;
import CVS.util.ErrorReporter;

public class DataSourceMonitor extends NetPositionsMonitor2 implements DataSourceListener {
    private DataSourceView priceSource;

    public DataSourceMonitor(DataSourceView source) {
        priceSource = source;
        source.addListener(this);
        notifyListeners();
    }

    @Override
    public void release() {
        if(isReleased2())
            return;
        DataSourceView tempSource = priceSource;
        if(tempSource != null) {
            tempSource.removeListener(this);
            priceSource = null;
        }
        super.release();
    }

    @Override
    public void onInited() {
        notifyListeners();
    }

    @Override
    public void onUpdated() {
        notifyListeners();
    }

    @Override
    public void onDisposed() {
        ///// no listener action
    }

    /* no updates if disposed */
    private void notifyListeners() {
        try {
            // The field is copied to a local so that a concurrent release nulling it cannot fall
            // between the null check and the use.
            DataSourceView tempSource = priceSource;
            if(tempSource != null) {
                DataSourceHandle sourceHandle = tempSource.getSourceHandle();
                // A source with no handle yet sends nothing; the next init or update event tries
                // again.
                if(sourceHandle != null)
                    updatePositions(sourceHandle.getData());
            }
        } catch (Throwable x) {
            // Failures are reported, not thrown, so a bad update never escapes back into the data
            // source's listener loop.
            ErrorReporter.report(x, getClass(), "WI - data source updated");
        }
    }
}
