/*
 * Holds the yield points that YieldFetcher parses from a server response, in the order they are
 * added, in an ObjectList that release() frees once.
 */
package yieldcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * List of yield data points
 */
public class YieldSeries extends LifecycleObject {

	private ObjectList points;
	
	//- Constructor -//
	
	public YieldSeries(int capacity) {
		// A capacity of zero or less, such as the default day range 0, falls back to the list's
		// default size.
		points = (capacity > 0 ? new ObjectList(capacity) : new ObjectList());
	}
	
	//- Lifecycle -//
	
	@Override
	public void release() {
		// A second release call returns here, so the list is released only once.
		if (isReleased2()) { return; }
		points.release();
		super.release();
	}
	
	//- Points -//
	
	void addPoint(YieldPoint point) {
		points.add(point);
	}
	
	public int count() {
		return points.size();
	}
	
	public YieldPoint getPoint(int index) {
		return (YieldPoint) points.get(index);
	}
}
