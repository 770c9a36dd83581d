/*
 * Declares lookups that return the graphical item, order or position drawn at a given table row
 * and column.
 */
package CVS.orderentry3;

public interface CellLookup
{
   public GraphicalItemCollection getCell( int row, int column );

   public GraphicalOrder getHeaderCell( int row, int column );

   public GraphicalOrder getFooterCell( int row, int column );

   public GraphicalPosition getSummaryCell( int row, int column );
}
