/*
 * Supplies the cached StockInfoManager: create builds a new manager, which starts its updater, and
 * dispose closes a cached manager, skipping null.
 */
package CVS.A.stock;

import CVS.resource.CachedValue;

class StockInfoManagerHolder extends CachedValue {

    protected StockInfoManager createManager() {
        return new StockInfoManager();
    };

    protected void releaseManager(StockInfoManager value) {
        if (value != null) value.close();
    };

    @Override
    protected void dispose(Object value) {
        releaseManager((StockInfoManager)value);
    };

    @Override
    protected Object create() {
        return createManager();
    };

}
