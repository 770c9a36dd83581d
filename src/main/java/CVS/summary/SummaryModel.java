/*
 * Holds the summary rows in insertion order, a key map for lookup, and the listeners that draw
 * them. Setters change row values without notifying anyone. Listeners learn of changes only
 * through refresh or clearValues, so writers must call one of these after a batch of updates.
 */
package CVS.summary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class SummaryModel extends LifecycleObject {
   private ObjectList<SummaryRow> rows = new ObjectList();
   private Map<String,SummaryRow> rowsByKey = new HashMap();
   private ObjectList<SummaryListener> listeners = new ObjectList(1);

   @Override
   public void release() {
      if ( !this.isReleased2() ) {
         super.release();
         this.rows.release();
         this.rowsByKey.clear();
         this.listeners.release();
      }

   }

   /**
    * A duplicate key is ignored: the first row and its label text stay.
    */
   public void addRow( String key, String text ) {
      if (this.rowsByKey.containsKey(key)) {
         return;
      }
      SummaryRow row = new SummaryRow(key, text);
      rows.add(row);
      this.rowsByKey.put(key, row);
   }

   public ObjectListView<SummaryRow> getRows() {
      return this.rows.getView();
   }

   /**
    * Unknown keys are ignored. Only the secondary value, which is the displayed figure, changes;
    * the row's label text does not.
    */
   public void setValue( String key, String value ) {
      if (!this.rowsByKey.containsKey(key)) {
         return;
      }
      SummaryRow row = this.rowsByKey.get(key);
      row.getSecondary().setText(value);
   }

   public void setValueAndColor( String key, String value, Color color ) {
      if (!this.rowsByKey.containsKey(key)) {
         return;
      }
      SummaryRow row = this.rowsByKey.get(key);
      SummaryValue second = row.getSecondary();
      second.setText(value);
      second.setColor(color);
   }

   /**
    * Returns false for unknown keys and for rows whose color is null, as used for neutral results.
    */
   public boolean hasValueColor( String key ) {
      if (!this.rowsByKey.containsKey(key)) {
         return false;
      }
      SummaryRow row = this.rowsByKey.get(key);
      return row.getSecondary().hasColor();
   }

   public void addListener( SummaryListener listener ) {
      this.listeners.add(listener);
   }

   public void removeListener( SummaryListener listener ) {
      this.listeners.removeIdentity(listener);
   }

   private void notifyListeners() {
      this.listeners.forEach((listener) -> {
         listener.onModelChanged();
      });
   }

   void refresh() {
      this.notifyListeners();
   }

   /**
    * Clears text only, so an old color stays until the next setValueAndColor.
    */
   void clearValues() {
      this.rows.forEach((row) -> {
         row.getSecondary().setText("");
      });
      this.notifyListeners();
   }
}
