/*
 * Maps PUT and CALL to FIX codes "0" and "1", which toString returns.
 */
package CVS.fix.codes;

public enum PutOrCall {
	PUT("0"), CALL("1");

	private String code;

	PutOrCall(String aCode) {
		code = aCode;
	}

	@Override
	public String toString() {
		return code;
	}

	public static PutOrCall[] allValues = values();
}
