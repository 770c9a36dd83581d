/*
 * Parses one comma-separated line into an Observation carrying two optional scaled values, each
 * paired with a count. The header fields are cut at fixed offsets from the first comma. The
 * payload is then walked comma by comma as value, count, value, count, followed by the quality and
 * suffix characters.
 */
package CVS.A.p.report;

public class DualValueReport extends Observation {
    private float secondValue = 0;
    /**
     * Separates an empty field from a value that parsed to 0.
     */
    private boolean hasSecond = false;
    private int secondCount = 0;

    private float firstValue = 0;
    private boolean hasFirst = false;
    private int firstCount = 0;

    public float getSecondValue() {
        return secondValue;
    }
    public boolean hasSecond() {
        return hasSecond;
    }
    public int getSecondCount() {
        return secondCount;
    }

    public float getFirstValue() {
        return firstValue;
    }
    public boolean hasFirst() {
        return hasFirst;
    }
    public int getFirstCount() {
        return firstCount;
    }

	protected static DualValueReport parse(String inline) {
		DualValueReport ret = new DualValueReport();

		int comma = inline.indexOf(',');
		ret.identifier = inline.substring(2, comma);
		ret.setQualifier(inline.charAt(comma + 3));
		ret.kind = inline.charAt(comma + 4);
		ret.hour = Integer.parseInt(inline.substring(comma + 5, comma + 7));

		ret.version = '2';
		ret.subtype = '8';

		// The first value runs from just after the two hour digits to the next comma. If that
		// field is empty, hasFirst stays false and firstValue stays 0.
		int comma2 = inline.indexOf(",", comma + 7);
		String s = inline.substring(comma + 7, comma2);
		if(s.length() > 0  ) {
			ret.hasFirst = true;
			ret.firstValue = MessageParser.parseScaled(s, ret.qualifier);
		}

		comma = inline.indexOf(",", comma2 + 1);
		// A count is read only when its value was present, so for the payload ",7,1.5,2,"
		// firstCount stays 0 even though its text is 7.
		if (ret.hasFirst)
			ret.firstCount = MessageParser.parseIntOrZero(inline.substring(comma2 + 1, comma));

		comma2 = inline.indexOf(",", comma + 1);
		s = inline.substring(comma + 1, comma2);
		if (s.length() > 0) {
			ret.hasSecond = true;
			ret.secondValue = MessageParser.parseScaled(s, ret.qualifier);
		}

		comma = inline.indexOf(",", comma2 + 1);
		if (ret.hasSecond)
			ret.secondCount = MessageParser.parseIntOrZero(inline.substring(comma2 + 1, comma));

		// Quality and suffix are the two characters right after the comma that ends the second
		// count.
		ret.quality = inline.charAt(comma + 1);
		ret.suffix = inline.charAt(comma + 2);
		return ret;
	}
}
