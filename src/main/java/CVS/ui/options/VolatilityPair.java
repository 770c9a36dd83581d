/*
 * Holds the volatility and custom volatility series for one grid cell, copied into lists of their
 * own. A null input becomes an empty list, so other code can read sizes and views without null
 * checks.
 */
package CVS.ui.options;

import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;

import java.util.Objects;

/** 
 * Copies of volatility and custom volatility series needed to paint volatility sparklines.
 * */
class VolatilityPair {
	
	/** volatility series */
	DoubleList volatility;
	
	/** custom volatility series */
	DoubleList customVolatility;

	VolatilityPair(PcrTablePanel owner, DoubleSlice volatilitySeries, DoubleSlice customVolatilitySeries) {
		Objects.requireNonNull(owner);
		
		volatility = null;
		customVolatility = null;
		
		// Each non-null series is copied into a list sized to it. A null series gives an empty
		// list, which measureWidth relies on when it reads size() from both lists.
		if (volatilitySeries != null) {
			volatility = new DoubleList(volatilitySeries.size());
			volatility.addAll(volatilitySeries);
		} else {
			volatility = new DoubleList(0);
		}
		if (customVolatilitySeries != null) {
			customVolatility = new DoubleList(customVolatilitySeries.size());
			customVolatility.addAll(customVolatilitySeries);
		} else {
			customVolatility = new DoubleList(0);
		}
	}

	/**
	 * Returns a view of the stored list, so the sparkline renderer reads these copies.
	 */
	public DoubleSlice getVolatility() {
		return volatility.getView();
	}

	public DoubleSlice getCustomVolatility() {
		return customVolatility.getView();
	}

}
