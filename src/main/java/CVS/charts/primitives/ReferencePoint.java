/*
 * Holds one bar index and timestamp pair, both starting at -1. The constructor only null-checks
 * the offset and keeps no reference to it.
 */
package CVS.charts.primitives;

import java.util.Objects;

class ReferencePoint {
	
	int barIndex;
	long timestamp;
	
	
	public ReferencePoint(CoordinatesOffset offset) {
		super();
		
		Objects.requireNonNull(offset);
		
		this.barIndex = -1;
		this.timestamp = -1;
	}
	
	
	public int getBarIndex() {
		
		return barIndex;
	}
	
	
	public void setBarIndex(int barIndex) {
		
		this.barIndex = barIndex;
	}
	
	
	public long getTimestamp() {
		
		return this.timestamp;
	}
	
	
	public void setTimestamp(long timestamp) {
		
		this.timestamp = timestamp;
	}

}
