/*
 * Maps a column key to a row comparator: "time" gets a ReverseOnlyComparator, and every other
 * column gets null.
 */
package bot.table.positions;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;

public class SortStrategyFactory
{
   public static ObjectComparator create(String col, SortOrder3 order, PositionsTableModel component)
   {
      ObjectComparator comparator = null;

      if("time".equals(col))
      {
         comparator = new ReverseOnlyComparator(order, component);
      }

      return comparator;
   }
}
