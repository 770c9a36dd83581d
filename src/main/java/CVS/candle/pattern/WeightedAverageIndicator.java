/*
 * Sums a per-entry term built from the highs, closes, opens and volumes values over a window of
 * length entries. It returns NaN when the window is short or the sum becomes NaN.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class WeightedAverageIndicator extends SeriesBase {
   
    private VolumeValue volumes;
    private ClosePrice highs;  
    private LowPrice closes;
    private HighPrice opens; 
       
    public WeightedAverageIndicator(SeriesAccessor model) {
        super(model);  
        volumes = new VolumeValue();             
        highs = new ClosePrice();        
        closes = new LowPrice();
        opens = new HighPrice();        
    }
   
    public double weightedAverage(Object bar, int length, int scale) {
        
    	ObjectListView barsSub = this.series.toScreenPoint(bar, length);        
        if (barsSub.size() < length) return Double.NaN;
        
        double value = 0;
        int i = 0;
        while (i < barsSub.size()) {
        	Object barCurrent = barsSub.get(i);  
        	// Null entries are skipped and add nothing to the sum.
        	if (barCurrent != null) {
        		double volume = volumes.value(barCurrent);
        		double high = highs.value(barCurrent);
        		double close = closes.value(barCurrent);
        		double open = opens.value(barCurrent);
        		double value1 = 2 * high - close - open;        		
        		double value2 = volume / scale;
        		// Example: high 10, close 4, open 6, volume 1000 and scale 100 give 10 times 10
        		// divided by 2, a term of 50.
        		double value3 = value1 * value2 / (open - close);
        		value += value3;
        		// A NaN sum stays NaN, so the loop returns at once without reading the remaining
        		// entries.
        		if (Double.isNaN(value)) return Double.NaN;
        	}
        	i++;
        }
        return value;
    }

}
