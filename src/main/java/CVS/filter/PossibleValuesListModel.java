/*
 * Read-only ListModel over a plain list that PossibleValuesDialog fills directly. Registering a
 * listener does nothing, so later changes to values are never announced to the view.
 */
package CVS.filter;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class PossibleValuesListModel implements ListModel {

   ArrayList values;

   public PossibleValuesListModel(PossibleValuesDialog x) {
   super();
   Objects.requireNonNull(x);
   values = new ArrayList();
}
@Override
public void addListDataListener(ListDataListener l) {
}
@Override
public Object getElementAt(int index) {
   return values.get(index);
}
@Override
public int getSize() {
   return values.size();
}
public Object valueAt(int i) {
   return values.get(i);
}
@Override
public void removeListDataListener(ListDataListener l) {
}
}
