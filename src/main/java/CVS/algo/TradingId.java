/*
 * Identifies a trading item by name, group and index, all folded into one qualified string of the
 * form name-group[index]; equality, hashing and toString all use that string alone.
 */
package CVS.algo;

import qst.trading.bridge.ITradingId;

public class TradingId implements ITradingId {
	private String name;
	private String group;
	private int index;
	private String qualifiedId;
	
	public TradingId(String _name, String _group, int _index) {
		name = _name;
		group = _group;
		index = _index;
		// For example, name "EMA", group "A" and index 2 give "EMA-A[2]".
		qualifiedId = _name + "-" + _group + "[" + _index + "]";
	}
	public String id() { return qualifiedId; }
	public int index() {
		return index;
	}
	public String name() { return name; }
	public String group() { return group; }
	public String toString() { return qualifiedId; }
	
	public int hashCode() {
		return qualifiedId.hashCode();
	}
	public boolean equals(Object o) {
		if (o == null) { return false; }
		if (o == this) { return true; }
		// Only another TradingId can be equal, and it must have the same qualified string.
		if (o instanceof TradingId) {
			TradingId t = (TradingId) o;
			return t.id().equals(this.id());
		}
		return false;
	}
}
