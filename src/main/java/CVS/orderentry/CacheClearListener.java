/*
 * Empties the security cache's shared table when an application byte event of zero arrives; any
 * other byte is ignored.
 */
package CVS.orderentry;

import CVS.ByteEventListener;

import java.util.Objects;

class CacheClearListener implements ByteEventListener {
	final SecurityCache securityCache;

	CacheClearListener(SecurityCache securityCache) {
		Objects.requireNonNull(securityCache);
		this.securityCache = securityCache;
	}

	@Override
	public void onEvent(byte b) {
		if (b == 0) {
			securityCache.cache.clear();
		}
	}

}
