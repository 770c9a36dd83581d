/*
 * Lists a fixed set of symbols as bar records for a DdfDataProvider. Each getBarRecord call builds
 * a new DdfBar with the shared bar type and update interval.
 */
package CVS.quotes;

import CVS.LifecycleObject;

import java.util.Objects;
import java.util.Vector;

class SymbolSetSource extends LifecycleObject implements ReportBarReader
{
    private Vector symbols;
    private BarType options;
    private long updateInterval;
    final DdfDataProvider context;

    public SymbolSetSource( DdfDataProvider context, Vector symbols, BarType options, long updateInterval )
    {
        super();
        Objects.requireNonNull( context );
        this.context = context;
        this.symbols = symbols;
        this.options = options;
        this.updateInterval = updateInterval;
    }

    @Override
    public void release()
    {
        if ( isReleased2() )
            return;
        symbols = null;
        super.release();
    }

    @Override
    public int getDelayedCount( DelayField field )
    {
        return 0;
    }

    @Override
    public int getBarCount()
    {
        // Reports zero bars once released, because release clears the list.
        return symbols == null ? 0 : symbols.size();
    }

    @Override
    public DailyBarRecord getBarRecord( int index )
    {
        String symbol = ( String ) symbols.get( index );
        // Null or empty symbols yield no record instead of a DdfBar.
        if ( symbol == null || symbol.equals( "" ) )
            return null;
        return new DdfBar( context, symbol, options, updateInterval );
    }
}
