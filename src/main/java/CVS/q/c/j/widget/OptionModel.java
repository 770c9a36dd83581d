/*
 * Keeps its own list of option entries and one current value, and calls a single listener whenever
 * that value changes.
 */
package CVS.q.c.j.widget;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class OptionModel extends LifecycleObject {
	private ObjectList items = new ObjectList();
	private Object value;
	private ChangeListener2 listener;
	
	public OptionModel(ObjectListView source) {
		if (source != null) {
			// A null source leaves the list empty.
			items.addAll(source);
		}
	}
	
	public void setListener(ChangeListener2 listener) {
		this.listener = listener;
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		listener = null;
		items.clear();
		items = null;
		super.release();
	}
	
	public int size() {
		if (items == null) return 0;
		return items.size();
	}
	
	public Object getItem(int index) {
		if (items == null) return null;
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= items.size()) return null;
		return items.get(index);
	}
	
	public void setValue(Object value) {
		// The comparison is by identity: setting the same object again notifies nobody, but an
		// equal yet distinct object does notify. Setting null over a non-null value notifies with
		// null.
		if (this.value == value) return;
		this.value = value;

		if (listener != null) listener.onChange(value);
	}
	
	public Object getValue() {
		return value;
	}
}
