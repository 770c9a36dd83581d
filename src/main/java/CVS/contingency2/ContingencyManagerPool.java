/*
 * Caches the shared ContingencyManager: create builds a new one, and dispose hands the cached
 * value to recycle, which calls releaseAll on it.
 */
package CVS.contingency2;

import CVS.resource.CachedValue;

class ContingencyManagerPool extends CachedValue {

	@Override
	protected ContingencyManager create() {
		return new ContingencyManager();
	}

	protected void recycle(ContingencyManager contingencyManager) {
		contingencyManager.releaseAll();
	}

	@Override
	protected void dispose(Object value) {
		recycle((ContingencyManager) value);
	}
}
