/*
 * Predicate that decides whether a strategy belongs to a filtered set of entries.
 */
package CVS.appearance.filter;

import CVS.contract.Strategy;

public interface EntryFilter
{
    boolean matches(Strategy aSecurity);
}
