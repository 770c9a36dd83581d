/*
 * Holds one application kind: a numeric type code, a key, a label, an optional value and a
 * visibility flag, all fixed at construction. The three-argument constructor leaves the value null
 * and makes the kind visible.
 */
package CVS.workspace;

/**
 * ApplicationKind describes a type of application (regular, trading, chart-linked or mobile)
 * together with a key, a label, a value and a visibility flag.
 */
public class ApplicationKind {
	private byte type;

	private String key;

	private String label;

	private Object value;

	private boolean visible;

	public ApplicationKind(byte type, String key, String label) {
		this(type, key, label, null, true);
	}

	public ApplicationKind(byte type, String key, String label, Object value, boolean visible) {
		this.type = type;
		this.key = key;
		this.label = label;
		this.value = value;
		this.visible = visible;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Codes 1, 2 and 3 map to trading, chart-linked and mobile, and any other code is regular.
	 * typeOf is the case-insensitive inverse and returns 0 for null or unknown names, so regular
	 * round-trips as 0.
	 */
	public static String typeName(byte type) {
		if (type == 1)
			return "trading";
		if (type == 2)
			return "chart-linked";
		if (type == 3)
			return "mobile";
		return "regular";
	}

	public static byte typeOf(String name) {
		if (name != null) {
			if (name.equalsIgnoreCase("trading"))
				return 1;
			if (name.equalsIgnoreCase("chart-linked"))
				return 2;
			if (name.equalsIgnoreCase("mobile"))
				return 3;
		}

		return 0;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}

	public boolean isVisible() {
		return visible;
	}

}
