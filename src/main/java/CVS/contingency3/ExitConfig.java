/*
 * Stores exit parameter values grouped by order type, so one configuration can hold every part of
 * a combined exit. setValue records each order type the first time it receives a value, which
 * gives getTypeOrder an insertion order. getFieldsFor lists the parameters stored for a type, and
 * copyFrom walks both lists to duplicate another config. release clears the nested tables and
 * lists before handing over to the LifecycleObject release.
 */
package CVS.contingency3;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import java.util.Set;

public class ExitConfig extends LifecycleObject {
	private OrderType type;
	private String label;
	private String name;
	/**
	 * Maps each OrderType to its own NullSafeHashtable of OrderParameter to value.
	 */
	private NullSafeHashtable valuesByType;
	private ObjectList typeOrder;
	/**
	 * Created lazily by getFieldsFor and holds a cached parameter list per type.
	 */
	private NullSafeHashtable sharedTypes;

	public ExitConfig(OrderType type) {
		this.type = type;
		valuesByType = new NullSafeHashtable();
		typeOrder = new ObjectList();
	}

	public ExitConfig(ExitConfig other) {
		this(other.type);
		copyFrom(other);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		Set<OrderType> keySet = valuesByType.keySet();
		for (OrderType type : keySet) {
			((NullSafeHashtable) valuesByType.get(type)).clear();
		}
		valuesByType.clear();

		if (typeOrder != null) {
			typeOrder.release();
		}

		if (sharedTypes != null) {
			keySet = sharedTypes.keySet();
			for (OrderType type : keySet) {
				((ObjectList) sharedTypes.get(type)).release();
			}
			sharedTypes.clear();
		}

		super.release();
	}

	/**
	 * A type is appended to typeOrder only when its value table is first created, so repeated
	 * calls keep each type once, in first-set order.
	 */
	public void setValue(OrderType ot, OrderParameter param, Object v) {
		NullSafeHashtable values = (NullSafeHashtable) valuesByType.get(ot);
		if (values == null) {
			typeOrder.add(ot);
			values = new NullSafeHashtable();
			valuesByType.put(ot, values);
		}
		values.put(param, v);
	}

	public Object getValue(OrderType ot, OrderParameter param) {
		NullSafeHashtable values = (NullSafeHashtable) valuesByType.get(ot);
		if (values == null) {
			return null;
		}
		return values.get(param);
	}

	public OrderType getType() {
		return type;
	}

	public ObjectListView getTypeOrder() {
		return typeOrder.getView();
	}

	/**
	 * Expects setValue to have been called for ot beforehand, because its value table is read
	 * without a null check. The list is built once and cached, so parameters added later under the
	 * same type are missing from it, and its order follows the hash table's key set.
	 */
	public ObjectListView getFieldsFor(OrderType ot) {
		if (sharedTypes == null) {
			sharedTypes = new NullSafeHashtable();
		}
		ObjectList fields = (ObjectList) sharedTypes.get(ot);
		if (fields == null) {
			fields = new ObjectList();
			NullSafeHashtable fvalues = (NullSafeHashtable) valuesByType.get(ot);
			Set<OrderParameter> fieldSet = fvalues.keySet();
			for (OrderParameter p : fieldSet) {
				fields.add(p);
			}
			sharedTypes.put(ot, fields);
		}
		return fields.getView();
	}

	/**
	 * Copies name and every stored value. type and label stay as they are, and entries already
	 * here that other lacks are kept.
	 */
	public void copyFrom(ExitConfig other) {
		this.name = other.name;

		ObjectListView typeorder = other.getTypeOrder();
		for (OrderType type : (Iterable<OrderType>) typeorder) {
			ObjectListView fields = other.getFieldsFor(type);
			for (OrderParameter param : (Iterable<OrderParameter>) fields) {
				setValue(type, param, other.getValue(type, param));
			}
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
