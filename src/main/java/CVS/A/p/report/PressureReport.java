/*
 * Parses a line whose payload is one scaled reading and one count, each ended by a comma, followed
 * by the quality and suffix characters. The subtype is fixed at '7'.
 */
package CVS.A.p.report;

public class PressureReport extends Observation {
    private float reading = 0;
    private int count = 0;

    public float getReading() {
        return reading;
    }
    public int getCount() {
        return count;
    }

	protected static PressureReport parse(String inline) {
		PressureReport ret = new PressureReport();

		int comma = inline.indexOf(',');
		ret.identifier = inline.substring(2, comma);
		ret.setQualifier(inline.charAt(comma + 3));
		ret.kind = inline.charAt(comma + 4);
		ret.hour = Integer.parseInt(inline.substring(comma + 5, comma + 7));

		ret.version = '2';
		ret.subtype = '7';

		int comma2 = inline.indexOf(",", comma + 7);
		String s = inline.substring(comma + 7, comma2);
		// No empty-field check is made here, so the reading field is passed to parseScaled as it
		// stands.
		ret.reading = MessageParser.parseScaled(s, ret.qualifier);      

		comma = inline.indexOf(",", comma2 + 1);
		s = inline.substring(comma2 + 1, comma);
		ret.count = MessageParser.parseIntOrZero(s);

		// comma now marks the end of the count, so quality and suffix sit just after it.
		ret.quality = inline.charAt(comma + 1);
		ret.suffix = inline.charAt(comma + 2);

		return ret;
	}
}
