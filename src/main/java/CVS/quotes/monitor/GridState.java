package CVS.quotes.monitor;

import CVS.collections.DoubleRingBuffer;
import CVS.contract.Contract;
import CVS.quotes.RoundMode;
import CVS.cache.TextLayer;

/**
 * Reflects the internal state of the grid
 */
interface GridState
{

    /**
     * retrieve the underlying.
     */

    Contract getUnderlying();

    void setFirstRow( int newValue );

    int getRowHeight();


    void setLastRow( int newValue );

    /**
     * Sorting is keyed by a SweepDirection value, not by a column index or name.
     */
    void setSortKey( SweepDirection sd );

    SweepDirection getSortKey();

    /**
     * retrieve the format
     */

    DoubleRingBuffer getFormat();


    /**
     * the default alignment
     */
    RangeIndicator getAlignment();

    /**
     * set visible
     */

    void setVisible( boolean value );

    /**
     * retrieve the value for the key.
     */

    double getValueFor( String key );


    /**
     * retrieve the item in the selection.
     */

    LoadState getSelectedItem();


    /**
     * set the selected item
     */


    void setSelectedItem( LoadState selected);


    /**
     * retrieve the current round mode in effect in the grid for formatting.
     */


    RoundMode getCellFormat();

    /**
     * The text renderer comes in through this setter rather than through the getters above.
     */
    void setRenderer( TextLayer renderer );
}
