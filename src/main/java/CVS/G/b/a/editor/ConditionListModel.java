/*
 * Backs the AttributeSelector list with a plain ArrayList of FilterField objects. The selector
 * fills that list directly through the package-visible items field.
 */
package CVS.G.b.a.editor;

import CVS.filter.FilterField;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class ConditionListModel implements ListModel {
   ArrayList items;

   public FilterField getCondition(int index) {
      return (FilterField)this.items.get(index);
   }

   /**
    * Registrations are discarded, so the model never fires change events. The list sees new items
    * only when it next reads getSize and getElementAt.
    */
   @Override
   public void addListDataListener(ListDataListener listener) {
   }

   @Override
   public Object getElementAt(int index) {
      return this.items.get(index);
   }

   @Override
   public int getSize() {
      return this.items.size();
   }

   @Override
   public void removeListDataListener(ListDataListener listener) {
   }

   /**
    * The owner is only checked for null and is not stored.
    */
   public ConditionListModel(AttributeSelector owner) {
      Objects.requireNonNull(owner);
      this.items = new ArrayList();
   }
}
