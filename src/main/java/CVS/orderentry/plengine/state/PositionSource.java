package CVS.orderentry.plengine.state;

import CVS.collections.ObjectListView;

/**
 * Interface, to which the class that contains the set of positions should implement.
 */
public interface PositionSource {
    /**
     * Callers lock each returned view's getList() while writing prices.
     */
    public ObjectListView getLongPositions();

    public ObjectListView getShortPositions();
}
