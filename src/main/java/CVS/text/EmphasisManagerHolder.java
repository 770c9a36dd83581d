package CVS.text;

import CVS.resource.CachedValue;

/**
 * Implementation of {@link CachedValue} that is intended to initialize
 * and release the cached instance of {@link EmphasisManager}.
 */
class EmphasisManagerHolder extends CachedValue {

	@Override
	protected EmphasisManager create() {
		// Each call builds a manager that registers two listeners, which dispose removes again.
		return new EmphasisManager();
	}

	/**
	 * Releases the given {@link EmphasisManager} instance.
	 *
	 * @param manager the {@link EmphasisManager} instance that should be
	 *  released
	 */
	protected void releaseManager(EmphasisManager manager) {
		if(manager != null) {
			manager.release();
			manager = null;
		}
	}

	@Override
	protected void dispose(Object o) {
		// The cached instance is released here, which unregisters its listeners.
		releaseManager((EmphasisManager)o);
	}
}
