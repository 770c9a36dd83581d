/*
 * One cached slot per formula column key; ValueCache's put methods leave at most one of the three
 * value fields set.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class CacheEntry
{
	public String key;
    public IntegerValue numerical;
    public Percentage percentage;
    public MonetaryValue monetary;

	CacheEntry(ValueCache owner)
	{
		Objects.requireNonNull(owner);
	}
}
