/*
 * Holds an ordered list of indicators with their parameters, filled by IndicatorCodec and owning
 * what it holds.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.algo.ParamsIndicator;
import CVS.collections.ObjectList;

/**
 * Description: indicators array
 */

public class IndicatorList extends LifecycleObject {

    private ObjectList indicators;

    public IndicatorList() {
        this.indicators = new ObjectList(1);
    }

    /**
     * Releases every indicator before the list, so a released list also releases what it contains;
     * a second call does nothing.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        for(ParamsIndicator indicator : (Iterable<ParamsIndicator>) indicators) {
            indicator.release();
        }
        indicators.release();
        super.release();
    }

    public void add(ParamsIndicator indicator) {
        indicators.add(indicator);
    }

    public int size() {
        return indicators.size();
    }

    public ParamsIndicator get(int index) {
        return (ParamsIndicator) indicators.get(index);
    }
}
