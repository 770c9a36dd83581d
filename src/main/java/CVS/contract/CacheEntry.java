/*
 * Holds one Money value, set at construction and only read afterwards, for storage in ObjectCache.
 */
package CVS.contract;

public class CacheEntry {
	private Money value;
	
	public CacheEntry(Money value) {
		this.value = value;
	}
	
	public Money getValue() {
		return this.value;
	}
}
