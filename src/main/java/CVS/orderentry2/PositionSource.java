package CVS.orderentry2;

import CVS.collections.ObjectListView;

/**
 * Gives ReferencePriceUpdater the engine's lists: long returns the matched positions and short the
 * unmatched remainders. Both flush first.
 */
class PositionSource implements CVS.orderentry.plengine.state.PositionSource {

    final ContractProfitEngine profitEngine;

    PositionSource(ContractProfitEngine engine) {
        profitEngine = engine;
    }

    /**
     * @return All offsetting positions of the engine.
     */
    @Override
    public ObjectListView getLongPositions() {
        return profitEngine.getAllPositions();
    }

    /**
     * @return The unoffsetted remainders of the engine.
     */
    @Override
    public ObjectListView getShortPositions() {
        return profitEngine.getOffsetPositions();
    }
}
