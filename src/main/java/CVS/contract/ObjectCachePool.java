/*
 * Creates ObjectCache instances on demand and empties a cache's entries when the pool disposes it.
 */
package CVS.contract;

import CVS.resource.CachedValue;

class ObjectCachePool extends CachedValue {
	@Override
	protected ObjectCache create() {
		return new ObjectCache();
	}

	protected void reset(ObjectCache cache) {
		cache.clear();
	}

	@Override
	protected void dispose(Object value) {
		reset((ObjectCache)value);
	}
}
