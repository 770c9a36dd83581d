package CVS.opm.mmtooltip;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * The data model for a mid-market tooltip.
 */
class MmTooltipTable extends LifecycleObject
{
    /** The internal field storing the table title. */
    private String title;

    /** The internal field storing the header row. */
    private MmTooltipRow totalRow;

    /** The internal field storing the table rows. */
    private ObjectList rows;

    /**
     * Creates a table with the specified title.
     */
    public MmTooltipTable( String title )
    {
        super();

        this.title = title;
        // Starts with room for two rows and grows as rows are added.
        rows = new ObjectList( 2 );
    }

    /**
     * Free the resources.
     */
    @Override
    public void release()
    {
        // Runs only once. Only the rows are cleared; the title and header row stay readable.
        if( isReleased() )
            return;

        rows.clear();

        super.release();
    }

    /**
     * Returns the table title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Adds a separator row.
     */
    public void addSeparatorRow()
    {
        // Rows keep their insertion order, which getRow's index follows.
        rows.add( new MmTooltipRow( this, true ) );
    }

    /**
     * Adds a new row with the specified values.
     */
    public void addRow( String name, String qty, String price )
    {
        rows.add( new MmTooltipRow( this, name, qty, price ) );
    }

    /**
     * Sets the header row.
     */
    public void setTotalRow( String name, String qty, String price )
    {
        // Kept apart from the rows: not counted by getRowCount and replaced on each call.
        totalRow = new MmTooltipRow( this, name, qty, price );
    }

    public MmTooltipRow getTotalRow()
    {
        return totalRow;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public MmTooltipRow getRow( int index )
    {
        // The index must be from 0 to getRowCount() - 1; after release there are no rows.
        return (MmTooltipRow)rows.get( index );
    }
}
