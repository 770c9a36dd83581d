/*
 * Callbacks for column, data and quote-cell changes; the cell callbacks also carry the affected
 * records.
 */
package CVS.options.allmonths;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;

interface TableListener {
   void onColumnChanged(int column);

   void onDataChanged();

   void onCellUpdated(QuoteModel data, ObjectListView records);

   void onCellRemoved(QuoteModel data, ObjectListView records);
}
