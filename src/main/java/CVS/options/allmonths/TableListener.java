package CVS.options.allmonths;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteData;

/**
 * Callbacks for column, whole-table and per-quote cell changes.
 */
interface TableListener {
   void onColumnChanged(int column);

   void onDataChanged();

   void onCellUpdated(QuoteData data, ObjectListView records);

   void onCellRemoved(QuoteData data, ObjectListView records);
}
