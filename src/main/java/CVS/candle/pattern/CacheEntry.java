package CVS.candle.pattern;

import java.util.Objects;

/**
 * Cache entry: option chart and last access time
 */
class CacheEntry {
	/**
	 * References on cached option chart
	 */
	public OptionChart chart;
	/**
	 * Represents last access time to this chart
	 */
	public long lastAccess;

	/**
	 * Constructor
	 * @param cache Owner
	 */
	CacheEntry(OptionChartCache cache) {
		// The owner is only checked for null. It is not stored.
		super();
		Objects.requireNonNull(cache);
	}
}
