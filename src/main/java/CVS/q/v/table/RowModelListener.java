/*
 * Passes a position-model refresh on to its RowModel owner, which rebuilds all its rows. Changes
 * to a single position are ignored.
 */
package CVS.q.v.table;

import CVS.q.v.positions.Position2;

import java.util.Objects;

class RowModelListener implements PositionListener {

    final RowModel owner;

    /**
     * creates a new row model listener
     */
    RowModelListener(RowModel owner){
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void refresh() {
        owner.onSourceChanged();
    }

    @Override
    public void onPositionChanged(Position2 source) {

    }

}
