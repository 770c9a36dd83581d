/*
 * Holds one source's link to a worksheet cell: its key, the formula written there, the cell's
 * Dispatch handle and the last text read from it. ExcelConnector compares that text before
 * updating the source.
 */
package CVS.excel.rtd;

import com.jacob.com.Dispatch;

import java.util.Objects;

class ExcelRegistration
{
   private QuoteEvent source;

   private String formula;

   private String key;

   private Dispatch cell;

   private String lastValue;

   /**
    * The owner is only checked for null and not kept. lastValue starts as "", so the first
    * non-empty reading counts as a change.
    */
   public ExcelRegistration(ExcelConnector owner, QuoteEvent source, String key, String formula, Dispatch cell)
   {
      Objects.requireNonNull(owner);

      this.source = source;
      this.key = key;
      this.formula = formula;
      this.cell = cell;

      lastValue = "";
   }

   public QuoteEvent getSource()
   {
      return source;
   }

   public String getKey()
   {
      return key;
   }

   public String getFormula()
   {
      return formula;
   }

   public Dispatch getCell()
   {
      return cell;
   }

   public String getLastValue()
   {
      return lastValue;
   }

   public void setLastValue(String lastValue)
   {
      this.lastValue = lastValue;
   }
}
