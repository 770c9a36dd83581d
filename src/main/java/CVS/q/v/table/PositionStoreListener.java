package CVS.q.v.table;

import CVS.q.v.positions.Position2;

import java.util.Objects;

/**
 * Connects a PositionModel to its RiskMatrixModel: a reload rebuilds the matrix, a changed
 * position refreshes its cells and the totals of its block.
 */
class PositionStoreListener implements PositionListener {

    final RiskMatrixModel owner;

    PositionStoreListener(RiskMatrixModel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    @Override
    public void onPositionChanged(Position2 position) {
        owner.onPositionUpdated(position);
    }
}
