/*
 * CachedValue subclass whose create makes new ValueCache2 objects and whose dispose clears them
 * through recycle; any other object type fails the cast.
 */
package CVS.contract;

import CVS.resource.CachedValue;

class ItemPool
        extends CachedValue {
    @Override
    protected ValueCache2 create() {
        return new ValueCache2();
    }

    protected void recycle(ValueCache2 cache) {
        cache.clear();
    }

    @Override
    protected void dispose(Object object) {
        recycle( (ValueCache2) object);
    }
}
