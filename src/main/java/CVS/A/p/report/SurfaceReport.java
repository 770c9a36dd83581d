/*
 * Parses a line whose payload is split on commas. Positions 0 to 13 fill fourteen slots, and
 * position 14 carries quality and suffix. Unlike the other reports, the subtype is read from the
 * line, from the character right after the first comma. Each slot keeps a value and a flag: 0 when
 * a value was parsed, 1 when the field was empty or never reached, and 2 when it was a single
 * dash. Slots 0 to 10 hold scaled floats and slots 11 to 13 hold integers.
 */
package CVS.A.p.report;

public class SurfaceReport extends Observation {

 	private float slot5Value = 0;
	/**
	 * Each flag starts at 1, so a slot whose field is missing from a short line reads as empty
	 * with value 0.
	 */
	private int slot5Flag = 1;   // default to null
	
 	private float slot4Value = 0;
	private int slot4Flag = 1;   // default to null
	
 	private float slot8Value = 0;
	private int slot8Flag = 1;   // default to null
	
 	private float slot9Value = 0;
	private int slot9Flag = 1;   // default to null
	
 	/**
 	 * The int slots (11, 12 and 13) are read with parseIntOrZero and take no qualifier.
 	 */
 	private int slot13Int = 0;
	private int slot13Flag = 1;   // default to null
	
 	private float slot0Value = 0;
	private int slot0Flag = 1;   // default to null
	
 	private float slot1Value = 0;
	private int slot1Flag = 1;   // default to null
	
 	private float slot3Value = 0;
	private int slot3Flag = 1;   // default to null
	
 	private float slot2Value = 0;
	private int slot2Flag = 1;   // default to null
	
 	private float slot6Value = 0;
	private int slot6Flag = 1;   // default to null
	
 	private int slot12Int = 0;
	private int slot12Flag = 1;   // default to null
	
 	private float slot7Value = 0;
	private int slot7Flag = 1;   // default to null
	
 	private int slot11Int = 0;
	private int slot11Flag = 1;   // default to null
	
 	private float slot10Value = 0;
	private int slot10Flag = 1;   // default to null
	

 	public float getSlot5Value(){return slot5Value;}
	public int getSlot5Flag(){return slot5Flag;}
 	public float getSlot4Value(){return slot4Value;}
	public int getSlot4Flag(){return slot4Flag;}
 	public float getSlot8Value(){return slot8Value;}
	public int getSlot8Flag(){return slot8Flag;}
 	public float getSlot9Value(){return slot9Value;}
	public int getSlot9Flag(){return slot9Flag;}
 	public int getSlot13Int(){return slot13Int;}
	public int getSlot13Flag(){return slot13Flag;}
 	public float getSlot1Value(){return slot1Value;}
	public int getSlot1Flag(){return slot1Flag;}
 	public float getSlot3Value(){return slot3Value;}
	public int getSlot3Flag(){return slot3Flag;}
 	public float getSlot2Value(){return slot2Value;}
	public int getSlot2Flag(){return slot2Flag;}
 	public float getSlot0Value(){return slot0Value;}
	public int getSlot0Flag(){return slot0Flag;}
 	public float getSlot6Value(){return slot6Value;}
	public int getSlot6Flag(){return slot6Flag;}
 	public int getSlot12Int(){return slot12Int;}
	public int getSlot12Flag(){return slot12Flag;}
 	public float getSlot7Value(){return slot7Value;}
	public int getSlot7Flag(){return slot7Flag;}
 	public int getSlot11Int(){return slot11Int;}
	public int getSlot11Flag(){return slot11Flag;}
 	public float getSlot10Value(){return slot10Value;}
	public int getSlot10Flag(){return slot10Flag;}

	
	protected static SurfaceReport parse(String inline)
	{
		SurfaceReport ret=new SurfaceReport();

		int comma=inline.indexOf(',');

        ret.identifier=inline.substring(2, comma);
		ret.version='2';
        // The character at comma+2 is not read by this parser.
        ret.subtype=inline.charAt(comma+1);
        ret.setQualifier(inline.charAt(comma+3));
      	ret.kind=inline.charAt(comma+4);
        ret.hour=Integer.parseInt(inline.substring(comma+5, comma+7));


		// The payload starts at comma+8 and skips the character after the two hour digits; for
		// example, with the first comma at index 6, the hour is at 11 and 12, index 13 is skipped,
		// and the fields start at 14.
		String[] parts = MessageParser.split(inline.substring(comma+8), ",", true);

	
		// Fields past index 14 match no branch and are ignored. A line with fewer fields leaves
		// the later slots, and quality and suffix, at their defaults.
		for(int i=0;i<parts.length;i++) {
		   String s = parts[i];
		   
			// Each field is handled inside its own try, so one bad field is reported and the loop
			// still goes on to the next index.
			try { 
				// Field 14 needs at least two characters; with only one, quality is set, the
				// charAt(1) failure is caught, and suffix stays 0.
				if ( i == 14 ) {
				   ret.quality = s.charAt(0);
				   ret.suffix = s.charAt(1);
				}
			    else if ( i == 0 ) {
					 // Trace for field 0: "" keeps flag 1, "-" gives flag 2, and any other text
					 // gives flag 0 with the value scaled by the qualifier. Slots 1 to 10 follow
					 // the same three cases.
					 if ( s.length() == 0 ) {
					 	ret.slot0Flag = 1; // null if length==0, missing if it is '-'
					 } else if ( s.equals("-") ) {
						ret.slot0Flag = 2;
					 } else {
						ret.slot0Flag = 0;
			            ret.slot0Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 1 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot1Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot1Flag = 2;
					 } else {
						ret.slot1Flag = 0;
			            ret.slot1Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 2 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot2Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot2Flag = 2;
					 } else {
						ret.slot2Flag = 0;
			            ret.slot2Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 3 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot3Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot3Flag = 2;
					 } else {
						ret.slot3Flag = 0;
			            ret.slot3Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 4 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot4Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot4Flag = 2;
					 } else {
						ret.slot4Flag = 0;
			            ret.slot4Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 5 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot5Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot5Flag = 2;
					 } else {
						ret.slot5Flag = 0;
			            ret.slot5Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 6 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot6Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot6Flag = 2;
					 } else {
						ret.slot6Flag = 0;
			            ret.slot6Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 7 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot7Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot7Flag = 2;
					 } else {
						ret.slot7Flag = 0;
			            ret.slot7Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 8 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot8Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot8Flag = 2;
					 } else {
						ret.slot8Flag = 0;
			            ret.slot8Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 9 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot9Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot9Flag = 2;
					 } else {
						ret.slot9Flag = 0;
			            ret.slot9Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 10 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot10Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot10Flag = 2;
					 } else {
						ret.slot10Flag = 0;
			            ret.slot10Value = MessageParser.parseScaled(s, ret.qualifier);
					 }
				}
			    else if ( i == 11 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot11Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot11Flag = 2;
					 } else {
						ret.slot11Flag = 0;
			            // The integer slots use the same three flag cases, but their value comes
			            // from parseIntOrZero without the qualifier.
			            ret.slot11Int = MessageParser.parseIntOrZero(s);
					 }
				}
			    else if ( i == 12 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot12Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot12Flag = 2;
					 } else {
						ret.slot12Flag = 0;
			            ret.slot12Int = MessageParser.parseIntOrZero(s);
					 }
				}
			    else if ( i == 13 ) {
					 if ( s.length() == 0 ) {
					 	ret.slot13Flag = 1; 
					 } else if ( s.equals("-") ) {
						ret.slot13Flag = 2;
					 } else {
						ret.slot13Flag = 0;
			            ret.slot13Int = MessageParser.parseIntOrZero(s);
					 }
				}
			} catch (Exception ex) {
				// The message carries the whole input line and the exception, but not the field
				// index i.
				System.err.println("Message21.Parse((" + inline + "): " +  ex);
                ex.printStackTrace();
            }
		}

		// The report is returned even after caught failures, so callers must go by each slot's
		// flag rather than assume every slot was parsed.
		return ret;
	}
}
