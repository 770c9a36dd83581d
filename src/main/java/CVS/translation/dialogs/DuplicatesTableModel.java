/*
 * Supplies the rows of the duplicates table, one per TranslationEntry. Column meaning is looked up
 * by name in DuplicatesColumnModel.columnNames, so header labels and values stay paired by index.
 * Edits to the New Translation column are written back into the entry object, which is how choices
 * made in the dialog reach the entries held in the caller's map.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.ArrayList;
import java.util.List;

public class DuplicatesTableModel extends BaseTableModel {
   private final List entries = new ArrayList();

   @Override
   public int getRowCount() {
      return this.entries.size();
   }

   @Override
   public int getColumnCount() {
      return DuplicatesColumnModel.columnNames.size();
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      // Only the New Translation column writes to the entry; super.setValueAt still runs for every
      // column.
      if (((String)DuplicatesColumnModel.columnNames.get(column)).equals("New Translation")) {
         TranslationEntry entry = (TranslationEntry)this.entries.get(row);
         if (entry != null) {
            entry.setNewTranslation(value.toString());
         }
      }

      super.setValueAt(value, row, column);
   }

   @Override
   public Object getValueAt(int row, int column) {
      TranslationEntry entry = (TranslationEntry)this.entries.get(row);
      if (entry == null) {
         return null;
      } else {
         switch ((String)DuplicatesColumnModel.columnNames.get(column)) {
            case "Category":
               return entry.getKey().getCategory();
            case "Id":
               return entry.getId();
            case "Old Translation":
               return entry.getEnglishValue();
            case "New Translation":
               // An entry with no new translation shows the same placeholder text the combo offers
               // as its first item.
               return entry.getNewTranslation().isPresent() ? entry.getNewTranslation().get() : "<retain old translation>";
            default:
               return "Undefined Value";
         }
      }
   }

   /**
    * Copies the given elements into this model's own list, so later changes to the caller's list
    * do not alter the rows, then fires a data change so the table redraws.
    */
   public void setEntries(List entries) {
      this.entries.clear();
      this.entries.addAll(entries);
      this.fireTableDataChanged();
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      // Column 3 is always editable; the others follow the base model.
      return column == 3 ? true : super.isCellEditable(row, column);
   }
}
