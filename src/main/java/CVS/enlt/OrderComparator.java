/*
 * Ranks EnltOrder rows for the orders table by up to three named columns, each with its own
 * SortOrder3 direction. compareRows tries the primary column first and moves to the second and
 * third only on a tie. compareByColumn maps a column name to a typed comparison. compareRowObjects
 * orders contracts by instrument, year and month before falling back to text. compare is the
 * untyped entry point used through ObjectComparator.
 */
package CVS.enlt;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.Contract;
import CVS.contract.ContractNames;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class OrderComparator implements ObjectComparator
{
   private String primarySort = null;
   private String secondarySort = null;
   private String tertiarySort = null;
   private SortOrder3 firstOrder = SortOrder3.UNSORTED;
   private SortOrder3 secondOrder  = SortOrder3.UNSORTED;
   private SortOrder3 thirdOrder = SortOrder3.UNSORTED;

   public OrderComparator(String firstColumn, String secondColumn, String thirdColumn,
                          SortOrder3 firstOrder, SortOrder3 secondOrder, SortOrder3 thirdOrder)
   {
      this.firstOrder = firstOrder;
      this.secondOrder = secondOrder;
      this.thirdOrder = thirdOrder;
      primarySort = firstColumn;
      secondarySort = secondColumn;
      tertiarySort = thirdColumn;
   }

   /**
    * Returns 0 for every pair when no primary column is set, so the rows keep their existing
    * order. The primary column is compared even when firstOrder is UNSORTED, and is then treated
    * as ascending.
    */
   public int compareRows(EnltOrder row1, EnltOrder row2)
   {
      int ret = 0;
      if (primarySort == null)
         return 0;
      ret = compareByColumn(row1, row2, primarySort);

      // A later column is used only when the earlier result is 0, its name is set and its order is
      // not UNSORTED. Only the sign of the column that decided the result is flipped for
      // DESCENDING. Example: Qty 5 against 3 gives 1; with firstOrder DESCENDING it becomes -1.
      if (ret == 0 && secondarySort != null && !(secondOrder.equals(SortOrder3.UNSORTED)))
      {
         ret = compareByColumn(row1, row2, secondarySort);
         if (ret == 0 && tertiarySort != null && !(thirdOrder.equals(SortOrder3.UNSORTED)))
         {
            ret = compareByColumn(row1,row2, tertiarySort);
            if (thirdOrder.equals(SortOrder3.DESCENDING))
               ret *= -1;
         }
         else if (secondOrder.equals(SortOrder3.DESCENDING))
            ret *= -1;
      }
      else if (firstOrder.equals(SortOrder3.DESCENDING))
         ret *= -1;
      return ret;
   }

   /**
    * Column names are matched with ==, so a name only matches when it is the same String instance
    * as the literal. Names not listed here, such as "MatchingMarker", give 0, so they never
    * separate rows.
    */
   private int compareByColumn (EnltOrder row1, EnltOrder row2, String columnName)
   {
      int ret = 0;

      try
      {
         if (columnName == "Qty")
            ret = compareInts(row1.getQuantity(), row2.getQuantity());
         else if (columnName == "Contract")
            ret = compareRowObjects(row1.getMarket(),row2.getMarket());
         else if (columnName == "ContractDescription")
            ret = compareStrings(ContractNames.fullName(row1.getMarket()),
                               ContractNames.fullName(row2.getMarket()));
         else if (columnName == "Side")
            ret = compareStrings(row1.getSide().toString(),row2.getSide().toString());
         else if (columnName == "Type")
            ret = compareStrings(row1.getOrderType().toString(),
                                 row2.getOrderType().toString());
         else if (columnName == "Price")
            ret = compareDoubles(row1.getPrice(),row2.getPrice());
         else if (columnName == "OrderTime")
            ret = compareLongs(row1.getPosition().getMillis(),
                              row2.getPosition().getMillis());
         else if (columnName == "ClearingFirm")
            ret = compareStrings(row1.getClearingFirmName(),row2.getClearingFirmName());
         else if (columnName == "FromAccount")
            ret = compareStrings(row1.getAccountCode(),row2.getAccountCode());
         else if (columnName == "Id")
            ret = compareStrings(row1.getDescription(),row2.getDescription());
      }
      catch (Throwable t)
      {
         // A failing getter or cast is reported and the pair counts as equal (0), so one bad row
         // does not stop the sort.
         ErrorReporter.report(t, getClass(), "ENLTOM - compare "+row1+" with "+row2+" on "+ columnName);
      }
      return ret;
   }

   /**
    * A null sorts after any non-null string, and two nulls are equal. Example: ("ABC", null) gives
    * -1, so "ABC" comes first.
    */
   private int compareStrings(String val1, String val2)
   {
      if (val1 == null && val2 == null)
         return 0;
      if (val1 == null)
         return 1;
      if (val2 == null)
         return -1;
      return val1.compareTo(val2);
   }


   private int compareInts(int val1, int val2)
   {
      if ( val1 == val2)
         return 0;
      if (val1 > val2)
         return 1;
      else
         return -1;
   }

   private int compareLongs(long val1, long val2)
   {
      if ( val1 == val2)
         return 0;
      if (val1 > val2)
         return 1;
      else
         return -1;
   }

   private int compareDoubles(double val1, double val2)
   {
      return Double.compare(val1, val2);
   }

   // Orders contracts by instrument, then year, then month, then text.
   private int compareRowObjects(Contract row1, Contract row2)
   {
      // Identical references are equal. Otherwise the first differing level decides: instrument
      // short name, then year from getSettings, then month number from getPricing, then the
      // toString text.
      if (row1 == row2)
         return 0;
      Security s1 = (row1).getInstrument();
      Security s2 = (row2).getInstrument();
      if ( !s1.equals(s2))
         return compareStrings(s1.getNameShort(),s2.getNameShort());
      YearCode y1 = (row1).getSettings();
      YearCode y2 = (row2).getSettings();
      if ( !y1.equals(y2))
         return compareInts(y1.getYear(),y2.getYear());
      FutureMonthCode f1 = (row1).getPricing();
      FutureMonthCode f2 = (row2).getPricing();
      if ( !f1.equals(f2))
         return compareInts(f1.getMonthNumber(),f2.getMonthNumber());
      return  compareStrings(row1.toString(),row2.toString());
   }

   /**
    * Both arguments must be EnltOrder, or the cast throws ClassCastException.
    */
   @Override
   public int compare(Object o1, Object o2)
   {
      return compareRows((EnltOrder) o1, (EnltOrder) o2);
   }
}
