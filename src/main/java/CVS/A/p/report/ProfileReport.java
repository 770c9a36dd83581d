/*
 * Parses a line whose payload holds three scaled values, each followed by a count, then a fourth
 * count with no value, then the quality and suffix characters. comma and comma2 take turns as the
 * start and end of each field, so every field's closing comma must be present.
 */
package CVS.A.p.report;

public class ProfileReport extends Observation {
    private float secondValue = 0;
    private int secondCount = 0;

    private float firstValue = 0;
    private int firstCount = 0;

    private float thirdValue = 0;
    private int thirdCount = 0;

    private int fourthCount = 0;

    public float getSecondValue() {
        return secondValue;
    }
    public int getSecondCount() {
        return secondCount;
    }

    public float getFirstValue() {
        return firstValue;
    }
    public int getFirstCount() {
        return firstCount;
    }

    public float getThirdValue() {
        return thirdValue;
    }
    public int getThirdCount() {
        return thirdCount;
    }


    public int getFourthCount() {
        return fourthCount;
    }

	protected static ProfileReport parse(String inline) {
		ProfileReport ret = new ProfileReport();

		int comma = inline.indexOf(',');
		ret.identifier = inline.substring(2, comma);
		ret.setQualifier(inline.charAt(comma + 3));
		ret.kind = inline.charAt(comma + 4);
		ret.hour = Integer.parseInt(inline.substring(comma + 5, comma + 7));

		ret.version = '2';
		ret.subtype = '7';
		int comma2 = inline.indexOf(",", comma + 7);
		String s = inline.substring(comma + 7, comma2);
		// The qualifier is already set, so each of the three values is scaled by it.
		ret.firstValue = MessageParser.parseScaled(s, ret.qualifier);    
		comma = inline.indexOf(",", comma2 + 1);
		s = inline.substring(comma2 + 1, comma);
		ret.firstCount = MessageParser.parseIntOrZero(s);
		comma2 = inline.indexOf(",", comma + 1);
		ret.secondValue = MessageParser.parseScaled(inline.substring(comma + 1, comma2), ret.qualifier);
		comma = inline.indexOf(",", comma2 + 1);
		ret.secondCount = MessageParser.parseIntOrZero(inline.substring(comma2 + 1, comma));
		comma2 = inline.indexOf(",", comma + 1);
		ret.thirdValue = MessageParser.parseScaled(inline.substring(comma + 1, comma2), ret.qualifier);
		comma = inline.indexOf(",", comma2 + 1);
		ret.thirdCount = MessageParser.parseIntOrZero(inline.substring(comma2 + 1, comma));
		comma2 = inline.indexOf(",", comma + 1);
		// The fourth count ends at comma2, so quality and suffix are read from comma2 rather than
		// comma. Trace for the payload "1,2,3,4,5,6,7,QS": the values are 1, 3 and 5 (scaled), the
		// counts are 2, 4, 6 and 7, quality is Q and suffix is S.
		ret.fourthCount = MessageParser.parseIntOrZero(inline.substring(comma + 1, comma2));

		ret.quality = inline.charAt(comma2 + 1);
		ret.suffix = inline.charAt(comma2 + 2);
		return ret;
	}
}
