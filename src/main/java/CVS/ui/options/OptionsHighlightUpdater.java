/*
 * Builds highlight updates for an options table from its column layout and enqueues them.
 * updateGreeks and updateGreekColumns set a bit for each column whose key's parent is one of nine
 * greek-style option columns accepted by the filter. updateQuotes sets bits for columns whose
 * identifier is in the given list. Each of the three enqueues a ResetUpdate instead when its reset
 * flag is true, and resetHighlights enqueues one directly. After release the table is null and the
 * three update methods return without enqueuing.
 */
package CVS.ui.options;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

class OptionsHighlightUpdater extends HighlightUpdater
{
    /**
     * Source of column count, keys and identifiers; null after release, which the three update
     * methods check first.
     */
    private ModelColumnModel table;

    public OptionsHighlightUpdater(HighlightController parent, ModelColumnModel table)
    {
        super(parent);

        this.table = table;
    }

    @Override
    public void release()
    {
        if(isReleased2())
            return;

        table = null;

        super.release();
    }

    public void updateGreeks(boolean reset, int row, Filter columnFilter)
    {
        // Read once into a local so the rest of the method uses one reference even if release
        // clears the field.
        ModelColumnModel t = table;
        if(t == null)
            return;

        int columnCount = t.getColumnCount();

        HighlightUpdate q;
        if(reset)
        {
            q = new ResetUpdate(this);
        }
        else
        {
            // Mask length is the column count, and row is passed as the update's column value,
            // which drainUpdates reads back as the row.
            GreekUpdate gu = new GreekUpdate(this, columnCount, row);
            try
            {
                boolean hasVolatility = false;
                for(int i = 0; i < t.getColumnCount(); i++)
                {
                    ItemRef ti = t.getColumnKeyAt(i);
                    if(ti == null)
                        continue;
                    // Tracked apart from the filter: the minichart bit below is set whenever a
                    // volatility column exists, even if the filter rejects it.
                    if(ti.getParent() == OptionColumn.VOLATILITY_COLUMN)
                    {
                        hasVolatility = true;
                    }
                    if((ti.getParent() == OptionColumn.VOLATILITY_COLUMN)
                            || (ti.getParent() == OptionColumn.DELTA_COLUMN)
                            || (ti.getParent() == OptionColumn.GAMMA_COLUMN)
                            || (ti.getParent() == OptionColumn.VEGA_COLUMN)
                            || (ti.getParent() == OptionColumn.THETA_COLUMN)
                            || (ti.getParent() == OptionColumn.RHO_COLUMN)
                            || (ti.getParent() == OptionColumn.FAIR_VALUE_COLUMN)
                            || (ti.getParent() == OptionColumn.FAIR_VALUE_CUSTOM_COLUMN)
                            || (ti.getParent() == OptionColumn.VARIANCE_COLUMN)
                    )
                    {
                        if(columnFilter.accept(ti.getParent()))
                            gu.setBit(i);
                    }
                }
                if(hasVolatility)
                {
                    // If indexOfField yields an index outside the mask range, setBit ignores it.
                    gu.setBit(t.indexOfField(OptionColumn.VOLATILITY_MINICHART_COLUMN));
                }
            }
            catch(Throwable e)
            {
                // The failure is reported and the partly filled mask is still enqueued below.
                ErrorReporter.report(e, this.getClass(), "AO - greek update highlight in options table");
            }
            q = gu;
        }
        this.enqueueUpdate(q);
    }

    public void updateGreekColumns(boolean reset, int row, Filter columnFilter)
    {
        ModelColumnModel t = table;
        if(t == null)
            return;

        int columnCount = t.getColumnCount();

        HighlightUpdate q;
        if(reset)
        {
            q = new ResetUpdate(this);
        }
        else
        {
            // Unlike updateGreeks, no minichart bit is added here.
            GreekColumnUpdate gu = new GreekColumnUpdate(this, columnCount, row);
            try
            {
                for(int i = 0; i < t.getColumnCount(); i++)
                {
                    ItemRef key = t.getColumnKeyAt(i);
                    if(key == null)
                        continue;
                    OptionColumn ti = key.getParent();
                    if((ti == OptionColumn.VOLATILITY_COLUMN)
                            || (ti == OptionColumn.DELTA_COLUMN)
                            || (ti == OptionColumn.GAMMA_COLUMN)
                            || (ti == OptionColumn.VEGA_COLUMN)
                            || (ti == OptionColumn.THETA_COLUMN)
                            || (ti == OptionColumn.RHO_COLUMN)
                            || (ti == OptionColumn.FAIR_VALUE_COLUMN)
                            || (ti == OptionColumn.FAIR_VALUE_CUSTOM_COLUMN)
                            || (ti == OptionColumn.VARIANCE_COLUMN)
                    )
                    {
                        if(columnFilter.accept(ti))
                            gu.setBit(i);
                    }
                }
            }
            catch(Throwable e)
            {
                ErrorReporter.report(e, this.getClass(), "AO - greek update highlight in options table");
            }
            q = gu;
        }
        this.enqueueUpdate(q);
    }

    public void updateQuotes(boolean reset, int row, ObjectListView identifiers)
    {
        ModelColumnModel t = table;
        if(t == null)
            return;

        int columnCount = t.getColumnCount();

        HighlightUpdate q;
        if(reset)
        {
            q = new ResetUpdate(this);
        }
        else
        {
            QuoteUpdate qu = new QuoteUpdate(this, columnCount, row);
            try
            {
                boolean bd = false;
                // When the list holds "bd" or "ak", the bid/ask average column is also marked
                // after the loop.
                if(identifiers.indexOf("bd") >= 0 || identifiers.indexOf("ak") >= 0)
                    bd = true;
                for(int i = 0; i < t.getColumnCount(); i++)
                {
                    // Each column whose identifier appears in the list gets its bit.
                    if(identifiers.indexOf(t.getIdentifierAt(i)) >= 0)
                        qu.setBit(i);
                }
                if(bd)
                    qu.setBit(t.indexOfField(OptionColumn.BID_ASK_AVERAGE_COLUMN));
            }
            catch(Throwable e)
            {
                ErrorReporter.report(e, this.getClass(), "AO - quote update highlight in options table");
            }
            q = qu;
        }
        this.enqueueUpdate(q);
    }

    public void resetHighlights()
    {
        // Has no effect once released, since enqueueUpdate checks that first.
        this.enqueueUpdate(new ResetUpdate(this));
    }
}
