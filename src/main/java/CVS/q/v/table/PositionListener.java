package CVS.q.v.table;

import CVS.q.v.positions.Position2;

/**
 * refresh follows a full reload; onPositionChanged only for positions in the list.
 */
public interface PositionListener {
    void refresh();
    void onPositionChanged(Position2 position);
}
