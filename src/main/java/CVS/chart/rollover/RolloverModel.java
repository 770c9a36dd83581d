/*
 * Records rollover samples in bar order and turns them into two views. addSample keys a
 * RolloverInputs by the new sample's bar, from the previous sample to the new one. rebuildPoints
 * turns the samples into RolloverItem spans over the chart's bars. findPoint looks up the span
 * holding a bar, starting from the last span it found. When the option is off at construction, the
 * collections are created empty and every method returns early, null or an empty view.
 */
package CVS.chart.rollover;

import CVS.LifecycleObject;
import CVS.chart.ChartDataManager;
import CVS.chart.ContinuationSettings;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

import java.util.Hashtable;
import java.util.Iterator;

public class RolloverModel extends LifecycleObject {

    private boolean enabled;				            // option enabled
    private ObjectList samples;	                        // line rollover samples
    private Hashtable lines;				            // RolloverInputs by bar
    private ObjectList points;				            // RolloverItem; displayed rollovers with labels
    private RolloverItem cursor;				        // optimization: recently accessed rollover label

    public RolloverModel(ContinuationSettings settings) {
        super();
        // Read once; later changes to the settings do not turn the model on or off.
        enabled = settings.isEnableAdjustment();
        if (enabled) {
            samples = new ObjectList();
            lines = new Hashtable();
            points = new ObjectList();
        } else {
            // Disabled models get zero-capacity collections, because nothing is added to them.
            samples = new ObjectList(0);
            lines = new Hashtable(0);
            points = new ObjectList(0);
        } // if
    } // constructor

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } // if
        points.release();
        lines.clear();
        samples.release();
        cursor = null;
        super.release();
    } // release

    public boolean isEnabled() { return enabled; }

    /**
     * Samples must arrive in ascending bar order, since rebuildPoints ends each span just before
     * the next sample's bar. The first sample creates no line because there is nothing to roll
     * from.
     */
    public void addSample(PriceBar index,
        FutureMonthCode quote, YearCode volume) {
        if (!enabled) {
            return;
        } // if
        RolloverSample prev = (RolloverSample)samples.last();
        RolloverSample curr = new RolloverSample(index, quote, volume);
        samples.add(curr);
        if (prev != null) {
            RolloverInputs line = new RolloverInputs(index,
                prev.getPrice(), prev.getVolume(),
                quote, volume );
            // Keyed by the bar where the rollover happens; getLine finds it by that bar.
            lines.put(index, line);
        } // if
    } // addSample

    /**
     * Clears and refills points from samples, then drops the cursor. Example: samples at bars 0,
     * 10 and 25 on a 40-bar chart give spans 0-9, 10-24 and 25-39 with series indices 0, 1 and 2.
     */
    public void rebuildPoints(ChartDataManager chartModel) {
        if (!enabled) {
            return;
        } // if
        RolloverItem point;
        RolloverSample prev;
        RolloverSample curr;
        PriceBar first;
        PriceBar last;
        // Locks points, then samples; other code taking both should take them in this order.
        synchronized (points) {
            points.clear();
            synchronized(samples) {
                if (samples.size() > 0) {
                    prev = (RolloverSample)samples.first();
                    for (int i = 1; i < samples.size(); i++) {
                        curr = (RolloverSample)samples.get(i);
                        first = prev.getIndex();
                        // Each span ends on the bar just before the next sample's bar.
                        last = chartModel.getBars().get(curr.getIndex().index - 1);
                        // points.size() becomes the series index, so it always equals the item's
                        // position in the list, which findPoint relies on.
                        point = new RolloverItem(points.size(),
                            prev.getPrice(), prev.getVolume(),
                            first, last );
                        points.add(point);
                        prev = curr;
                    } // for
                    first = prev.getIndex();
                    // The last sample's span runs to the chart's last bar.
                    last = chartModel.getBars().last();
                    point = new RolloverItem(points.size(),
                        prev.getPrice(), prev.getVolume(), first, last);
                    points.add(point);
                } // if
            } // synchronized(samples)
            cursor = null; //points changed - rebuild cursor
        } // synchronized(points)
    } // rebuildPoints

    public RolloverInputs getLine(PriceBar index) {
        return enabled ? (RolloverInputs)lines.get(index) : null;
    } // getLine

    public ObjectListView getPoints() { return points.getView(); }

    /**
     * Returns the span holding the bar, or null. With no cursor it scans from the start and stops
     * once a span begins after the bar; otherwise it checks the cursor, then walks left or right
     * from it by series index. Example: cursor on 10-24 and bar 30 searches right and finds 25-39,
     * which becomes the cursor.
     */
    public RolloverItem findPoint(PriceBar index) {
        int first;
        int last;
        synchronized(points) {
            if (cursor == null) { // first time initialization of cursor
                Iterator it = points.iterator();
                while (it.hasNext()) {
                    RolloverItem point = (RolloverItem)it.next();
                    first = point.getDataset().index;
                    last = point.getSecondaryDataset().index;
                    if (first <= index.index && last >= index.index) {
                        cursor = point;
                        return cursor;
                    } // if
                    // Spans are ascending, so once one starts after the bar no later span can hold
                    // it.
                    if (first > index.index) {
                        return null;
                    } // if
                } // while
                return null;
            } // if
            first = cursor.getDataset().index;
            last = cursor.getSecondaryDataset().index;
            if (first <= index.index &&
                    last >= index.index) {
                return cursor; // cursor hit
            } // if
            if (first > index.index) { // search left
                // Series index equals list position, so stepping from it reaches the neighbouring
                // spans directly.
                for (int point = cursor.getSeriesIndex() - 1; point >= 0; point -- ) {
                    RolloverItem item = (RolloverItem)points.get(point);
                    first = item.getDataset().index;
                    last = item.getSecondaryDataset().index;
                    if (first <= index.index && last >= index.index) {
                        cursor = item;
                        return cursor;
                    } // if
                } // for
                // points with requested index was not found
            } else if (last < index.index) { // search right
                for (int point = cursor.getSeriesIndex() + 1; point < points.size(); point ++ ) {
                    RolloverItem item = (RolloverItem)points.get(point);
                    first = item.getDataset().index;
                    last = item.getSecondaryDataset().index;
                    if (first <= index.index && last >= index.index) {
                        cursor = item;
                        return cursor;
                    } // if
                } // for
                // points with requested index was not found
            } // if
        } // synchronized(points)
        return null; // point not found
    } // findPoint

} // class RolloverModel
