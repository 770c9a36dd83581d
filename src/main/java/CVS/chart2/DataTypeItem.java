/*
 * Combo entry holding one data type.
 */
package CVS.chart2;

import java.util.Objects;

class DataTypeItem {

   DataType dataType;

   public DataTypeItem(DataTypeSelector owner, DataType dataType)
   {
      // owner must not be null
      Objects.requireNonNull(owner);

      // save state
      this.dataType = dataType;
   }

   /**
    * The combo shows each item through toString, so this gives the visible column title.
    */
   @Override
   public String toString() {
      return OptionChartLabels.columnTitle(dataType);
   }

}
