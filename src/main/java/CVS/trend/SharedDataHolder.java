/*
 * Keeps one ChartRegistry shared by all price sources and SMA indicators. It counts acquisitions
 * and releases the registry when the last holder returns it. A release with a registry other than
 * the current one is ignored, so a stale reference cannot lower a newer instance's count.
 */
package CVS.trend;

import CVS.chartmonitor.ChartRegistry;

class SharedDataHolder {
	private static volatile ChartRegistry instance = null;
	private static volatile int refCount;
	
	public static synchronized ChartRegistry acquire() {
		if (instance == null) {
			synchronized (SharedDataHolder.class) {
				if (instance == null) {
					instance = new ChartRegistry();
					refCount = 0;
				}
			}
		}
		refCount++;
		return instance;
	}
	
	public static synchronized void release(ChartRegistry request) {
		// not the current shared instance
		if (request != instance) {
			return; 
		}
		
		refCount--;
		if (refCount == 0) {
			synchronized (SharedDataHolder.class) {
				instance.release();
				instance = null;
			}
		}
	}

}
