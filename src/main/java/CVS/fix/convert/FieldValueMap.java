/*
 * Links message views to orders in both directions: entries maps each view to the order registered
 * with it, and fieldsByValue maps that order's account-id attribute back to the view. register
 * writes both maps, findField and getValue read across them, and clear empties both.
 */
package CVS.fix.convert;

import CVS.r.order.AttributeKey;
import CVS.r.order.MessageView;
import CVS.r.order.OrderRef;

import java.util.HashMap;

public class FieldValueMap {
	public static final AttributeKey ACCOUNT_ID_TAG =
		new AttributeKey("fix_account_id", String.class);
		
	private HashMap entries;
	private HashMap fieldsByValue;
	
	public FieldValueMap() {
		entries = new HashMap();
		fieldsByValue = new HashMap();
	}
	
	public void register(MessageView view, OrderRef order) {
		entries.put(view, order);
		// A null order still records the view in entries, but it gets no reverse entry, so
		// getEntry and getValue return null for that view.
		if (order != null) {
			fieldsByValue.put
				(order.getAttribute(ACCOUNT_ID_TAG), view);
		}
	}
	
	public MessageView findField(String value) {
		if (value == null) {
			return null;
		}
		return (MessageView) fieldsByValue.get(value);
	}
	
	public String getValue(MessageView field) {
		OrderRef entry = getEntry(field);
		if (entry != null) {
			return entry.getAttribute(ACCOUNT_ID_TAG);
		} else {
			return null;
		}
	}
	
	public OrderRef getEntry(MessageView field) {
		if (field == null) {
			return null;
		}
		return (OrderRef) entries.get(field);
	}
	
	public void clear() {
		entries.clear();
		fieldsByValue.clear();
	}
}
