/*
 * Holds one curve of the skew chart as two parallel lists, strike contracts in points and their
 * values in values, matched by index. addPoint appends to both lists. getValue and setValue find a
 * contract by equals and read or write the value at the same index. The min and max getters scan
 * the lists to scale the chart. clear empties both lists and resets the cached extremes, and
 * release runs clear before the lifecycle release.
 */
package CVS.volskew;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;

class SkewSeries extends LifecycleObject {

    private ObjectList points = new ObjectList();
    
    private ObjectList values = new ObjectList();
    
    /**
     * These extremes are running caches: the getters only ever widen them, and only clear puts
     * them back to the infinities.
     */
    private double minValue = Double.POSITIVE_INFINITY;
    
    private double maxValue = Double.NEGATIVE_INFINITY;

    private double minPointValue = Double.POSITIVE_INFINITY;

    private double maxPointValue = Double.NEGATIVE_INFINITY;
    
    public SkewSeries() {}
    
	@Override
	public void release() {
		if (isReleased2()) return;
		
		clear();
		
		super.release();
	}
	
	public ObjectList getPoints() {
		return points;
	}
	
	/**
	 * Linear search by equals; returns NaN when the contract is absent, for example after clear.
	 */
	public double getValue(ContractCode code) {
		boolean found = false;
		int index = 0;
		
		synchronized (points) {
			for (index = 0; index < points.size(); index++) {
				if ( ((ContractCode) points.get(index)).equals(code)  ) {
					found = true;
					break;
				}
			}
		}
			
		// The same index works in values because addPoint always appends to both lists together.
		if (found) return ((Double) values.get(index)).doubleValue();
		
		return Double.NaN;
	}

	/**
	 * Lowest strike price among the points, or NaN when there are none.
	 */
	public double getMinPointValue() {
		synchronized (points) {
			if(points.size() == 0) return Double.NaN;		

			for(int i=0; i < points.size(); i++) {
				if (minPointValue > ((ContractCode) points.get(i)).getPrice())
					minPointValue = ((ContractCode) points.get(i)).getPrice();
			}
		}
		
		return minPointValue;
	}

	public double getMaxPointValue() {
		synchronized (points) {
			if(points.size() == 0) return Double.NaN;		
		
			double value;
			for(int i=0; i < points.size(); i++) {
				value = ((ContractCode) points.get(i)).getPrice();
				if (maxPointValue < value)
					maxPointValue = value;
			}
		}
		
		return maxPointValue;
	}
	
	public double getMaxValue() {
		
		if(values.size() == 0) return Double.NaN;
		for(int i=0; i < values.size(); i++) {
			// Infinite values are skipped, and so is NaN because every comparison with it is
			// false. For example, values [0.2, +inf, 0.35] give a maximum of 0.35.
			if (!Double.isInfinite(((Double) values.get(i)).doubleValue()) && maxValue < ((Double) values.get(i)).doubleValue())
				maxValue = ((Double) values.get(i)).doubleValue();
		}
		return maxValue;
	}

	public double getMinValue() {
		
		if(values.size() == 0) return Double.NaN;
		for(int i=0; i < values.size(); i++) {
			if(!Double.isInfinite(((Double) values.get(i)).doubleValue()) && minValue > ((Double) values.get(i)).doubleValue())
				minValue = ((Double) values.get(i)).doubleValue();
		}
		return minValue;
	}
	
	public void clear() {
		// If either list is already empty, the method returns at once and the cached extremes are
		// kept.
		if (points.size() == 0 || values.size() == 0) return;
		
		points.clear();
		values.clear();
		
		minValue = Double.POSITIVE_INFINITY;
		maxValue = Double.NEGATIVE_INFINITY;
		minPointValue = Double.POSITIVE_INFINITY;
		maxPointValue = Double.NEGATIVE_INFINITY;
	}
	
	public void addPoint(ContractCode key, double value) {
		if (points == null || values == null) return;
		
		points.add(key);
		values.add(value);
	}
	
	/**
	 * Writes the value at every index whose contract equals code; contracts not in the list are
	 * ignored.
	 */
	public void setValue(ContractCode code, double value, boolean discrete) {
		if (points != null) {
			synchronized (points) {
				for(int i=0; i < points.size(); i++) {
					if (code.equals(points.get(i))) {
						values.set(value, i);
					}
				}
			}
		}
	}
}
