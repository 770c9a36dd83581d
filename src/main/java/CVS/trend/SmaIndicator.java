/*
 * Registers a named indicator formula on a chart in the shared registry and reads its values
 * relative to the latest bar of the indicator's data set. Reads return NaN after release and
 * whenever the bar or position is missing. release unregisters under the same chart key and name,
 * then hands back its registry reference.
 */
package CVS.trend;

import CVS.LifecycleObject;
import CVS.chart.AbstractIndicator;
import CVS.chart.SeriesAccessor;
import CVS.chartmonitor.ChartRegistry;

import java.util.Objects;

class SmaIndicator extends LifecycleObject {
	
	private ChartRegistry registry;
	private String seriesKey;
	private String indicatorName;	
	private AbstractIndicator indicator;

	public SmaIndicator(DualTimeframeIndicator owner, String seriesKey, String indicatorName) {
		super();
		// The owner is checked for null but not stored.
		Objects.requireNonNull(owner);
		this.seriesKey = seriesKey;
		this.indicatorName = indicatorName;
				
        registry = SharedDataHolder.acquire();
		indicator = registry.registerIndicator(seriesKey, indicatorName);
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		
        registry.unregisterIndicator(seriesKey, indicatorName);
        indicator = null;
        
        SharedDataHolder.release(registry);
        registry = null;
        super.release();
	}
	
    public double currentValue() {
        // Read once into a local, so the null check and the reads below use the same reference.
        AbstractIndicator indicator = this.indicator;
        if (indicator == null) {
            return Double.NaN;
        }
        
        Object bar = indicator.getDataSet().getStartTime().getLast();
        if (bar == null) {
            return Double.NaN;
        }
        
        return indicator.getValueAt(0, bar);
    }
    
    public double valueAt(int index) {
        AbstractIndicator indicator = this.indicator;
        if (indicator == null) {
            return Double.NaN;
        }
        
        // get current bar
        Object bar = indicator.getDataSet().getStartTime().getLast();
        if (bar == null) {
            return Double.NaN;
        }
        
        SeriesAccessor series = indicator.getDataSet().getStartTime();
        // Same indexing as PriceSource: 0 is the latest bar and -1 the previous one. With 30
        // weekly bars, index -9 gives position 20. The getLast check above already returns NaN for
        // an empty series.
        int position = series.size() - 1 + index;
        bar = (position >= 0 && position < series.size()) ? series.itemAt(position) : null;
        if (bar == null) {
            return Double.NaN;
        }
        
        return indicator.getValueAt(0, bar);
    }
}
