/*
 * Names each scope by a lowercase string code, and toString returns that code. fromCode maps a
 * code back by exact, case-sensitive match and returns null for null or unknown codes.
 */
package CVS.contingency;

enum OrderScope
{
	ORDER("order"), 
	POSITION("position"), 
	POSITIONS_SET("positions_set"), 
	NET_POSITION("net_position"), 
	CONTINGENCY("contingency"), 
	NO_ENTRY("no_entry");

	private String code;

	OrderScope(String code) {
		this.code = code;
	}

	public String toString() {
		return this.code;
	}

	public String getCode() {
		return this.code;
	}

	public static OrderScope fromCode(String code) {
		if (code == null) {
			return null;
		}

		for (OrderScope orderScope : values()) {
			if (code.equals(orderScope.getCode())) {
				return orderScope;
			}
		}

		return null;
	}
}
