package CVS.fix.codes;

/**
 * FIX protocol versions; toString gives the BeginString (tag 8) of the version.
 */
public enum FixVersion {
	FIX_4_2("FIX.4.2"), FIX_4_4("FIX.4.4");

	private final String beginString;

	FixVersion(String beginString) {
		this.beginString = beginString;
	}

	@Override
	public String toString() {
		return beginString;
	}
}
