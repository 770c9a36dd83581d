/*
 * Parses a line whose payload is a single code character right after the hour digits, with quality
 * and suffix three characters further on; subtype is fixed at '9'.
 */
package CVS.A.p.report;

public class FlagReport extends Observation {
	private char code = (char)0;
    
	public char getCode()
    	{
        return code;
    }

	protected static FlagReport parse(String inline)
    {
        FlagReport ret=new FlagReport();
        int comma=inline.indexOf(',');
        ret.identifier=inline.substring(2, comma);
        ret.setQualifier(inline.charAt(comma+3));
      	ret.kind=inline.charAt(comma+4);
        ret.hour=Integer.parseInt(inline.substring(comma+5, comma+7));
        ret.version='2';
        ret.subtype='9';
        // Characters comma+8 to comma+10 are skipped.
        ret.code=inline.charAt(comma+7);
        ret.quality=inline.charAt(comma+11);
        ret.suffix=inline.charAt(comma+12);
        return ret;
    }
	
}
