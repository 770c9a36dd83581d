/*
 * Parses a line whose payload is one value field followed by four fixed characters, and stores the
 * value as a Float or an Integer depending on two of those characters.
 */
package CVS.A.p.report;

public class Measurement extends Observation {

	private char precipitationCode	= (char)0;
	private char ageCode			= (char)0;
	private Object value					= null;

    public char getPrecipitationCode() {
        return precipitationCode;
    }
    public char getAgeCode() {
        return ageCode;
    }
	public Object getValue() {return value;}
	/**
	 * Returns 0 when the value is null or holds an Integer, because the failed cast is caught and
	 * ignored.
	 */
	public float getFloatValue() {
		float fv = 0;
		try {
			fv = ((Float)value).floatValue();
		} catch (Exception ex) {}

		return fv;
	}
	/**
	 * Returns 0 unless the value holds an Integer.
	 */
	public int getIntValue() {
		int fv = 0;
		try {
			fv = ((Integer)value).intValue();
		} catch (Exception ex) {}

		return fv;
	}
	
	protected static Measurement parse(String inline)
	{
        Measurement ret=new Measurement();
        int comma=inline.indexOf(',');
        ret.identifier=inline.substring(2, comma);
        ret.setQualifier(inline.charAt(comma+3));
      	ret.kind=inline.charAt(comma+4);
        ret.hour=Integer.parseInt(inline.substring(comma+5, comma+7));
        ret.version='2';
        ret.subtype='0';
        int comma2=inline.indexOf(",", comma+7);
        String v = inline.substring(comma+7, comma2);
        // The four characters right after the comma that ends the value text are precipitation
        // code, age code, quality and suffix, in that order.
        ret.precipitationCode = inline.charAt(comma2+1);
        ret.ageCode=inline.charAt(comma2+2);
        ret.quality=inline.charAt(comma2+3);
        // For example, precipitation code '0' with age code '1' matches no clause below and gives
        // an Integer, while '0' with '0' gives a Float.
        ret.suffix=inline.charAt(comma2+4);
		// these codes carry a scaled float value, all others an integer
		if (
			(ret.precipitationCode == '0' && ret.ageCode == '0') ||
			(ret.precipitationCode == '3' || ret.precipitationCode == 'D') ||
			(ret.precipitationCode == '1' || ret.precipitationCode == '2' || ret.precipitationCode == '5' || ret.precipitationCode == '6') ||
			(ret.precipitationCode == 'A' || ret.precipitationCode == 'E')
		)
			ret.value=new Float(MessageParser.parseScaled(v, ret.qualifier));
		else
			ret.value=new Integer(MessageParser.parseIntOrZero(v));
        
		return ret;
	}
}
