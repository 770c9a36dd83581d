/*
 * Pairs a display name, which toString returns, with a code that alone drives equality and
 * hashing.
 */
package galrivel.roe.launcher;

import java.util.Objects;

public class ConnectionPoint {
	
	public String code;
	public String displayName;
	
	public ConnectionPoint(String displayName, String code) {
		super();
		this.code = code;
		this.displayName = displayName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ConnectionPoint)
			return ((ConnectionPoint) obj).code.equals(code);
		// Other objects compare by their string form, so a point whose code is "galrivel_sim"
		// equals the String "galrivel_sim".
		return code.equals(String.valueOf(obj));
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(code);
		return result;
	}
	
	@Override
	public String toString() {
		return displayName;
	}
	
}
