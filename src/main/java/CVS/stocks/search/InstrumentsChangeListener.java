/*
 * On any list change, first rebuilds the panel's selected instruments from the list selection and
 * then refreshes the view.
 */
package CVS.stocks.search;

import CVS.contract.lookup.ValueListener;

import java.util.Objects;

class InstrumentsChangeListener implements ValueListener {
    final StocksLookupPanel panel;

    InstrumentsChangeListener(StocksLookupPanel panel) {
        this.panel = Objects.requireNonNull(panel);;
    }

    @Override
    public void onChange(String cmd) {
        panel.updateFilteredList();
        panel.refreshView();
    }
}
