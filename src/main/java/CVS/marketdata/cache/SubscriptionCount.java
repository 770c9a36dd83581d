/*
 * Counts a contract's market data subscribers in two groups, those at resolution 1 and those at
 * any other resolution, and remembers the last requested depth, which starts at -1.
 */
package CVS.marketdata.cache;

import java.util.Objects;

/** Subscription count, keeps track of the number of subscriptions,
 * and the resolution thereof.
 */
class SubscriptionCount {

	public int lastDepth;

	public int countOne;

	public int countOther;

	SubscriptionCount(MarketDataSubscriptions m) {
		Objects.requireNonNull(m);
        lastDepth = -1;
        countOne = 0;
		countOther = 0;
	}

	public boolean isActive() {
		return countOne != 0 || countOther != 0;
	}

	public synchronized void acquire(int resolution) {
		if (resolution == 1) {
			countOne += 1;
		} else {
			countOther += 1;
		}
	}

	/**
	 * A count already at zero stays at zero, so extra releases never make it negative.
	 */
	public synchronized void release(int resolution) {
		if (resolution == 1) {
			if (countOne != 0)
				countOne -= 1;
		}
		else if (countOther != 0)
			countOther -= 1;
	}
}
