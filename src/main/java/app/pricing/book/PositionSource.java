package app.pricing.book;

import CVS.collections.ObjectListView;

/**
 * Resource representing a container for instrument positions.
 * 
 * @see Position2
 */
public interface PositionSource {
    
    /**
     * Retrieves a view of the registered positions, grouped by instrument.
     * Each element of the view is an <code>InstrumentPositions</code> instance.
     *
     * @return a snapshot of the currently registered instrument positions
     * @see InstrumentPositions
     */
    public ObjectListView getPositions();
    
}
