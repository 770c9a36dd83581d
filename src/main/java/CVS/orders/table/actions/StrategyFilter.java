/*
 * Row predicate over strategy parameters that accepts a value only when its symbol equals the
 * descriptor symbol of a strategy currently listed as a row in the owning table model.
 */
package CVS.orders.table.actions;

import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyParams;

import java.util.Iterator;
import java.util.Objects;
import java.util.function.Predicate;

class StrategyFilter implements Predicate<StrategyParams> {
    final StrategyTableModel owner;

    StrategyFilter(StrategyTableModel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public boolean matches(StrategyParams value) {
        // Linear scan that stops at the first matching symbol; an empty row list rejects every
        // value.
        Iterator it = this.owner.strategies.iterator();
        while (it.hasNext()) {
            Strategy strategy = (Strategy) it.next();
            if (strategy.getDescriptor().getSymbol().equals(value.getSymbol())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean test(StrategyParams value) {
        return matches(value);
    }
}
