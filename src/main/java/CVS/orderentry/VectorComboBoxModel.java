/*
 * Combo box model that keeps its items in its own Vector instead of the superclass storage. It
 * overrides each list and selection method to use that Vector and fires the matching list events.
 * The selection is held in a separate field and need not be one of the items.
 */
package CVS.orderentry;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class VectorComboBoxModel extends DefaultComboBoxModel {

		Vector items;
		Object selectedItem;

		public VectorComboBoxModel() {
			items = new Vector();
		}

		/**
		 * The given vector is stored, not copied, so later changes made to it outside the model
		 * fire no events; its first element, if any, becomes selected.
		 */
		public VectorComboBoxModel(Vector items) {
			this.items = items;
			int size = getSize();
			if(size > 0) {
				selectedItem = this.getElementAt(0);
			}
		}

		@Override
		public void setSelectedItem(Object anObject) {
			// The event fires only on a real change by equals; setting an equal object, or null
			// when nothing is selected, does nothing.
			if((selectedItem != null && !selectedItem.equals(anObject))
				|| selectedItem == null && anObject != null) {
				selectedItem = anObject;
				fireContentsChanged(this, -1, -1);
			}
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public Object getElementAt(int index) {
			if(index >= 0 && index < items.size()) {
				return items.elementAt(index);
			} else {
				return null;
			}
		}

		@Override
		public int getIndexOf(Object anObject) {
			return items.indexOf(anObject);
		}

		@Override
		public void addElement(Object anObject) {
			items.addElement(anObject);
			fireIntervalAdded(this, items.size() - 1, items.size() - 1);
			// Only the first non-null item added to an empty model is selected automatically.
			if(items.size() == 1 && selectedItem == null && anObject != null) {
				setSelectedItem(anObject);
			}
		}

		@Override
		public void insertElementAt(Object anObject, int index) {
			items.insertElementAt(anObject, index);
			fireIntervalAdded(this, index, index);
		}


		@Override
		public void removeElementAt(int index) {
			// The selected item, compared by identity, moves to the previous element, or to the
			// next one when index 0 is removed. For example, removing index 0 of [a, b] selects b,
			// and removing the only item clears the selection.
			if(getElementAt(index) == selectedItem) {
				if(index == 0) {
					setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
				}  else  {
					setSelectedItem(getElementAt(index - 1));
				}
			}
			items.removeElementAt(index);
			fireIntervalRemoved(this, index, index);
		}


		@Override
		public void removeElement(Object anObject) {
			int index = items.indexOf(anObject);
			if(index != -1) {
				removeElementAt(index);
			}
		}

		@Override
		public void removeAllElements() {
			if(items.size() > 0) {
				int firstIndex = 0;
				int lastIndex = items.size() - 1;
				items.removeAllElements();
				// The selection is cleared before the removal event, so listeners see an empty
				// model with no selection.
				selectedItem = null;
				fireIntervalRemoved(this, firstIndex, lastIndex);
			} else  {
				selectedItem = null;
			}

		}

		public void addElements(Vector aVector)
		{
			if (aVector.size() == 0)
				 return;
			items.addAll(aVector);
			fireIntervalAdded(this,items.size() - aVector.size(),items.size()-1);
			// A size of 1 after a non-empty addAll means the model was empty and exactly one item
			// was added, so only then is that item selected.
			if(items.size() == 1 && selectedItem == null && aVector.size() > 0) {
				 setSelectedItem(aVector.firstElement());
			}
		}

};
