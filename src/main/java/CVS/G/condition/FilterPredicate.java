/*
 * Adapts a FilterManager to ObjectFilter: accept asks the manager's engine whether an item
 * matches, with no value extractor, and treats any exception as no match after printing it.
 */
package CVS.G.condition;

import CVS.util.ObjectFilter;

import java.util.Objects;

class FilterPredicate implements ObjectFilter {

    final FilterManager owner;

    FilterPredicate(FilterManager owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public boolean accept(Object item) {
        boolean matches;
        try {
            matches = (owner).filters.matchesWithResolver(item, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            matches = false;
        }
        return matches;
    }

}
