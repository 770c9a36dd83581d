/*
 * Turns quote updates into repaints of one OptionCell. Cells that are not visible are skipped. For
 * the other cells the listener checks whether the changed fields include the column's own key or
 * the companion key that the cell also displays, and repaints once if so. The computed columns
 * repaint on every underlying update. Field insertions, deletions and replacements are ignored.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class OptionCellListener implements SyntheticQuoteListener
{
  final OptionCell cell;

  OptionCellListener( OptionCell cell )
  {
    this.cell = cell;
  }

  @Override
  public void onUnderlyingUpdated( QuoteModel quoteModel, ObjectListView fields )
  {
    // Avoids repainting cells that are outside the area last passed to updateVisible.
    if (!cell.visible)
      return;

    // Keys are compared by reference; a net-change cell also shows "ls", a "bd" cell also shows
    // "ak", and an "hg" cell also shows "lw".
    if (cell.column.getQuoteKey() == "nc")
      refreshOnMatch( fields,"ls");

    if (cell.column.getQuoteKey() == "bd")
      refreshOnMatch( fields,"ak");


    if (cell.column.getQuoteKey() == "hg")
      refreshOnMatch( fields,"lw" );

    // A last cell repaints only when "ls" itself is among the changed fields.
    if (cell.column.getQuoteKey() == "ls")
    {
      for (int i = 0; i < fields.size(); i++)
        if (cell.column.getQuoteKey().equals( fields.get( i ) ))
        {
          cell.notifyListener();
          break;
        }
    }
    // Computed columns do not depend on the listed fields, so they always repaint.
    if ((cell.column.getQuoteKey() == "Volatility") || (cell.column.getQuoteKey() == "DL") || (cell.column.getQuoteKey() == "GM") || (cell.column.getQuoteKey() == "TH")|| (cell.column.getQuoteKey() == "VG")|| (cell.column.getQuoteKey() == "RH"))
    {
      cell.notifyListener();
    }
  }

  /**
   * Repaints once, at the first field equal to the column key or the companion key; e.g. a "bd"
   * cell repaints when only "ak" changed.
   */
  private void refreshOnMatch( ObjectListView objectListView, String key )
  {
    for (int j = 0; j < objectListView.size(); j++)
      if (cell.column.getQuoteKey().equals( objectListView.get( j ) ) || key.equals( objectListView.get( j ) ))
        {
        cell.notifyListener();
        break;
      }
  }

  @Override
  public void onFieldInserted( QuoteModel quoteModel, String key, double value, long time, int index )
  {
  }

  @Override
  public void onFieldDeleted( QuoteModel quoteModel, String key, double value, long time, int index )
  {
  }

  @Override
  public void onFieldReplaced( QuoteModel quoteModel, String key, double oldValue, double newValue, long time, int index )
  {
  }
}
