/*
 * Orders all nodes as equal, so a stable sort keeps the existing order.
 */
package CVS.deviations.table;

import CVS.positions.monitor.PositionComparator;

class ZeroComparator implements PositionComparator {

    @Override
    public int compare(Object left, Object right) {
        return 0;
    }

}
