package CVS.opm.mmtooltip;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * A popup holding one content panel, tied to the table cell it was opened for.
 */
class MmTooltipPanel extends PopupContent
{
    /** Internal field storing the tooltip row. */
    private int row;

    /** Internal field storing the tooltip column. */
    private int column;

    private ComponentPanel content;

    public MmTooltipPanel( int row, int column )
    {
        super();

        this.row = row;
        this.column = column;
    }

    @Override
    public void dispose()
    {
        if( canClose() )
        {
            return;
        }

        super.dispose();
    }

    /**
     * Set the content of this tooltip.
     */
    public void setContent( ComponentPanel content )
    {
        // Stored before the layout work, so getContent returns it even if adding it fails.
        this.content = content;

        try {
            // Removes the old children so only the new content is shown.
            removeAll();

            setLayout( new BorderLayout() );
            add( content, BorderLayout.CENTER );

            onAction();
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - set MM tooltip content" );
        }
    }

    public ComponentPanel getContent()
    {
        return content;
    }

    /**
     * Returns the table row.
     */
    public int getRow()
    {
        return row;
    }

    /**
     * Returns the table column.
     */
    public int getColumn()
    {
        return column;
    }

    /**
     * Returns the tooltip size.
     */
    @Override
    public Dimension getSize()
    {
        // Gives the preferred size, so callers get the content's wanted size even before it is
        // laid out or shown.
        return getPreferredSize();
    }
}
