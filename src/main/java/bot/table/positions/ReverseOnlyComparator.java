/*
 * Orders rows for the time column. Ascending reports every pair as equal; any other order compares
 * the rows' positions in the model's full list in reverse. For rows at indexes 2 and 5, the
 * comparison is compare(5, 2), which puts the row from index 5 first.
 */
package bot.table.positions;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;

class ReverseOnlyComparator
    extends AbstractTimeComparator
{
   public ReverseOnlyComparator(SortOrder3 order, PositionsTableModel model)
   {
      super(order,model);
   }

   @Override
   public int compareRows(BasePositionRow row1, BasePositionRow row2)
   {
      try
      {
         if(sortOrder==SortOrder3.ASCENDING)
         {
            return 0;
         }

         SortedPositionsModel tableModel = model.getModel();
         int idx2 = tableModel.indexOf(row1);
         int idx1 = tableModel.indexOf(row2);

         return Integer.compare(idx1, idx2);
      }
      catch(Throwable e)
      {
         ErrorReporter.report(e, getClass(), "ReverseOnlySortStrategy - compare() - " + row1 + " compared to " + row2);
         // A failure is reported and the pair treated as equal, so one bad comparison does not
         // abort the sort.
         return 0;
      }
   }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareRows((BasePositionRow)o1,(BasePositionRow)o2);
    }
}
