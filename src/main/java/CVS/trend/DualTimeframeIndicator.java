/*
 * Computes a trend value for a futures contract from its daily bars and from SMA series on its
 * daily and weekly charts, and notifies listeners when that value changes. The constructor opens
 * two price sources and three SMA indicators, each backed by the shared chart registry. Bar events
 * from the sources call update, which recomputes the value and notifies listeners only on a
 * change. For a contract that is not a future, the constructor returns early and leaves the object
 * inactive with no sources, so listener calls and updates are ignored. release detaches the
 * indicators before the sources.
 */
package CVS.trend;

import CVS.LifecycleObject;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ContinuationSettings;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ConsoleLogger;

public class DualTimeframeIndicator extends LifecycleObject {
    /**
     * Created only for active instances; otherwise it is null, and the active checks guard every
     * use.
     */
    private ObjectList listeners;
    
    private PriceSource daySource;
    private PriceSource weekSource;
    
    private SmaIndicator daySma18;
    private SmaIndicator weekSma18;
    private SmaIndicator weekSma9;
    
    private Contract symbol;
    /**
     * NaN until a value is computed, and NaN again whenever an input is missing or zero.
     */
    private double lastValue;
	private boolean active;
    
    public DualTimeframeIndicator(Contract symbol) {
        this.symbol = symbol;
        this.lastValue = Double.NaN;
        
        if (!ContractFactory.getInstance().isFuture(symbol)) {
            ConsoleLogger.println("[.]PRC: registration not allowed for: " + symbol);
            return;
        }
        ConsoleLogger.println("[.]PRC: register: " + symbol);
        
        listeners = new ObjectList(1);
        
        // register indicator sources
        ChartDescriptor dayChartDescriptor = new ChartDescriptor(symbol.getName(), "day", 1,
            ChartFactory.buildPeriod("day", 1));
        daySource = new PriceSource(this, dayChartDescriptor.getLabel());
        
        ChartDescriptor weekChartDescriptor = new ChartDescriptor(symbol.getName(), "week", 1,
            ChartFactory.buildPeriod("week", 1), new ContinuationSettings(false, 0, false, false));
        weekSource = new PriceSource(this, weekChartDescriptor.getLabel());

        // Sma indicators to run over
        daySma18 = new SmaIndicator(this, dayChartDescriptor.getLabel(), "SMA(Close, 18)");
        weekSma18 = new SmaIndicator(this, weekChartDescriptor.getLabel(), "SMA(Close, 18)");
        weekSma9 = new SmaIndicator(this, weekChartDescriptor.getLabel(), "SMA(Close, 9)");
        
		// Set only once every source and indicator exists. release clears it, so the teardown runs
		// at most once.
		active = true;
        // Computes the first value at once, so getLastValue has a result before any bar event. The
        // listener list is still empty, so no one is notified.
        update();
    }
    
    @Override
    public void release() {
    	if (isReleased2()) {
    		return;
    	}
    	
		if (active) {
			active = false;
			ConsoleLogger.println("[.]PRC: unregister: " + symbol);
        
	        // detach all indicators
	        daySma18.release();
	        weekSma18.release();
	        weekSma9.release();
	     
	        // detach data sources
	        weekSource.release();
	        daySource.release();
        	listeners.release();
        }
        
    	super.release();
    }
    
    public void addListener(IndicatorListener L) {
    	if (!active) {
    		return;
    	}
    	listeners.add(L);
    }
    
    public void removeListener(IndicatorListener L) {
    	if (!active) {
    		return;
    	}
    	listeners.remove(L);
    }
    
    private void notifyListeners() {
    	if (!active) {
    		return;
    	}
		IndicatorListener L;
    	for(int i = 0; i < listeners.size(); i++) {
    		L = (IndicatorListener) listeners.get(i);
    		L.onIndicatorChanged(this);
    	}
    }
    
    /**
     * @return Contract for which this indicator is computed. 
     */
    public Contract getSymbol() {
		return symbol;
	}
    
    /**
     * @return Determines last calculated value of this indicator. 
     * If last value is not a number, it means that calculation failed. 
     */
    public double getLastValue() {
    	return lastValue;
    }
    
    final void update() {
		if (!active) {
			return;
		}

        double tmpValue = computeValue();
        // Double.compare treats NaN as equal to NaN, so a result that stays NaN does not notify
        // again, while a change from NaN to a number does.
        if (Double.compare(tmpValue, lastValue) == 0) {
            return;
        }
        lastValue = tmpValue;
        notifyListeners();
    }
    
    /**
     * Combines the deviation of the daily mid price from the weekly and daily SMA(18)
     * with the slope of the weekly SMA(9).
     */
    private double computeValue() {
        // get indicator arguments
        double curDayPrice = (Math.max(daySource.getValue(PriceField.HIGH), daySource.getValue(PriceField.HIGH, -1))
            + Math.max(daySource.getValue(PriceField.LOW), daySource.getValue(PriceField.LOW, -1))) / 2.0;
        
        // curDayPrice is the midpoint of the higher of the last two daily highs and the higher of
        // the last two daily lows. Highs 105 and 103 with lows 98 and 100 give (105+100)/2=102.5.
        // A missing bar makes Math.max return NaN, and the NaN carries through to the result. A
        // weekly average that is NaN or zero stops the computation before it can divide by it.
        double weekValue = weekSma18.currentValue();
        if (Double.isNaN(weekValue) || Double.compare(weekValue, 0.0) == 0) {
            return Double.NaN;
        }
        
        double dayValue = daySma18.currentValue();
        if (Double.isNaN(dayValue) || Double.compare(dayValue, 0.0) == 0) {
            return Double.NaN;
        }
        
        // wr and dcr are percent deviations from the weekly and daily averages; a price of 102.5
        // against a weekly average of 100 gives wr=2.5.
        double wr = 100.0 * (curDayPrice - weekValue) / weekValue;
        double dcr = 100.0 * (curDayPrice - dayValue) / dayValue;
        
        double weekSma9Prev = weekSma9.valueAt(-1);
        if (Double.isNaN(weekSma9Prev) || Double.compare(weekSma9Prev, 0.0) == 0) {
            return Double.NaN;
        }
        
        // The slope term is twice the relative change of the weekly SMA(9) from nine bars back to
        // the previous bar. Values of 100 and 96 give 0.08, so with wr 2.5 and dcr 1.0 the result
        // is 2.75-0.1+0.08=2.73.
        double weekCorrection = 2.0 * (weekSma9Prev - weekSma9.valueAt(-9)) / weekSma9Prev;
        return  1.1 * wr - 0.1 * dcr + weekCorrection;
    }
}
