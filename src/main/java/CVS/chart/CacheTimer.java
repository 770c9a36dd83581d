/*
 * Repeating task that empties the owner's lookup cache each time it fires.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

class CacheTimer extends ScheduledTask {

	final OverlayDataSource owner;

	CacheTimer(OverlayDataSource overlayDataSource) {
		super();
		owner = overlayDataSource;
	}

	@Override
	public void execute() {
		owner.valueCache.clear();
	}
}
