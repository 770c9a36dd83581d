/*
 * Filter listener that rebuilds the whole position table through refreshAll whenever the filters
 * report a reset.
 */
package CVS.instrument.table;

import CVS.G.filter.manager.FilterApplyListener;

class ModelChangeListener implements FilterApplyListener {

    final PositionTableModel model;

    ModelChangeListener(PositionTableModel model) {
        this.model = model;
    }

    @Override
    public void onReset() {
        model.refreshAll();
    }
}
