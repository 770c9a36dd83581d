/*
 * Pool hooks for the CachedValue base: create builds a fresh VwapChartCache, and dispose casts the
 * item and shuts it down through reset.
 */
package CVS.contingency;

import CVS.resource.CachedValue;

class ExecutionStatePool extends CachedValue {

    @Override
    protected VwapChartCache create() {
        return new VwapChartCache();
    }

    protected void reset(VwapChartCache item) {
        item.shutdown();
    }

    @Override
    protected void dispose(Object item) {
        reset( ((VwapChartCache)item));
    }
}
