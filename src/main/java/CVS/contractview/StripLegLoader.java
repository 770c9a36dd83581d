/*
 * Task run by StripsBuilder's loader pool. It fetches the trading-month contracts of one leg's
 * source security and keeps a copy next to the entry and leg they came from, so the results can be
 * grouped after the pool finishes.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServiceLocator;
import CVS.util.Executable;

class StripLegLoader implements Executable {
    private StripEntry entry;
    private StripLegSpec leg;
    private ObjectList quotes;

    public StripLegLoader(StripsBuilder map, StripEntry strip, StripLegSpec leg) {
        Objects.requireNonNull(map);
        this.entry = strip;
        this.leg = leg;
    }

    public void clearQuotes() {
        if (quotes != null) {
            quotes.release();
        }
    }

    @Override
    public void execute() {
        ObjectListView list = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(leg.getSource());
        // An empty or missing result leaves quotes null, and getQuotes then returns null.
        if (list != null && list.size() > 0) {
            quotes = new ObjectList(list.size());
            quotes.addAll(list);
        }
    }

    public StripEntry getEntry() {
        return entry;
    }

    public StripLegSpec getLeg() {
        return leg;
    }

    public ObjectListView getQuotes() {
        return quotes == null ? null : quotes.getView();
    }
}
