/*
 * Provides filtering and sorting for the positions table. It registers the time column as a
 * date-time attribute, extracts row values for filters, builds comparators through
 * SortStrategyFactory and copies the sort order into the positions model. refresh holds the
 * model's lock while it points the filter manager at the full position list and filters the long
 * and short lists. It sorts each result when a default comparator exists and hands the views to
 * the table.
 */
package bot.table.positions;

import CVS.algo.ui2.Translations;
import CVS.bots.table.BaseTradingTable;
import CVS.bots.table.model.TableFilterComponent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.SortOrder3;
import CVS.orderentry2.Timestamp2;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

public class BotsTimeFilterComponent
    extends TableFilterComponent
{
    public BotsTimeFilterComponent(BaseTradingTable parent)
    {
        super(parent);
    }

    public Object filterTime(BasePositionRow row, String columnName)
    {
        // Column headers arrive translated; reverseTranslate maps one back to its internal key,
        // and an unknown header gives null.
        String name = Translations.reverseTranslate(columnName);
        if(name==null)
        {
            return null;
        }
        Object val = null;
        switch(name)
        {
            // Only the time column is extracted, as the timestamp's millisecond value, to match
            // the DATE_TIME type registered in initFilters; other columns yield null.
            case "time":
            {
                Timestamp2 time = row.getTime();
                val = time.getMillis();
            }
        }
        return val;
    }

    @Override
    public void initFilters()
    {
        try
        {
            FilterManager filterManager = getFilterManager();
            filterManager.addAttributeType(Translations.translateHeader("time"), ValueType.DATE_TIME);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ABotsTableFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
        }
    }

   @Override
   protected ObjectComparator createDefaultSortStrategy()
   {
      // Supplies no default comparator; sortedSnapshot skips sorting whenever
      // getDefaultSortStrategy returns null.
      return null;
   }

   @Override
   protected ObjectComparator createSortStrategy(String sortColumn, SortOrder3 order)
   {
      // Only the "time" column gets a comparator from the factory; the others get null.
      return SortStrategyFactory.create(sortColumn, order, ((BaseTradingTable)getModel()).getTableModel());
   }

   @Override
   public void setSortOrder(String id, SortOrder3 order)
   {
      // The order is also copied into SortedPositionsModel, whose row layout and row-boundary
      // checks depend on it.
      super.setSortOrder(id, order);
      ((BaseTradingTable)getModel()).getTableModel().getModel().setSortOrder(order);
   }

   @Override
   public void refresh()
   {
      BaseTradingTable table = ((BaseTradingTable)getModel());
      PositionsTableModel component = table.getTableModel();
      SortedPositionsModel model = component.getModel();
      // Takes the same monitor that SortedPositionsModel uses in its synchronized blocks, so
      // setSnapshots cannot replace the three lists while they are being filtered.
      synchronized(model)
      {
         ObjectList longPositions = model.getLongPositions();
         ObjectList shortPositions = model.getShortPositions();
         ObjectList allPositions = model.getAllPositions();

          FilterManager filterManager = getFilterManager();
          filterManager.setRootNode(allPositions);

         filterManager.addFilters(allPositions);

         ObjectListView removed = sortedSnapshot(longPositions,filterManager);
         table.removeFilter(removed);

         ObjectListView added = sortedSnapshot(shortPositions,filterManager);
         table.addFilter(added);
      }
   }

    /**
     * Filters the given list through the filter manager, sorts the result in place when a default
     * comparator exists, and returns a view of it.
     */
    private ObjectListView sortedSnapshot(ObjectList shortPositions,FilterManager filterManager)
    {
        ObjectList snap = filterManager.filter(shortPositions);

        ObjectComparator sortStrategy = this.getDefaultSortStrategy();
        if(sortStrategy!=null)
        {
            Sorter.sort(snap,sortStrategy);
        }

        return snap.getView();
    }

    @Override
    public Object extract(Object object, String columnName)
    {
        // Every object passed here must be a BasePositionRow.
        return filterTime((BasePositionRow)object,columnName);
    }
}
