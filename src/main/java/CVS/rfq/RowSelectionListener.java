/*
 * Receives RowSelection changes: onSelected for a new row, refresh when cleared.
 */
package CVS.rfq;

import CVS.quotes.Rfq;

public interface RowSelectionListener
{
  public void onSelected(Rfq rfq);
  public void refresh();
}
