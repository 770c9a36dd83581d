/*
 * Label that shows a number in thousands as "prefix = N K", with comma grouping, in a monospaced
 * font.
 */
package CVS.test;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import javax.swing.JLabel;

public class KiloCountLabel extends JLabel
{
	private String prefix;
	
	public KiloCountLabel(String prefix)
	{
		this.prefix = prefix;
		setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_MONOSPACED, 12.0F, FontStyle.STYLE_PLAIN));
	}
	
	public void setValue(long value)
	{
		boolean isNegative = value < 0;
		value = Math.abs(value);
		
		String formattedVal = "";
		String s = "" + value;
		int count = 0;
		// Starting four digits from the end drops the last three digits without rounding: 1234567
		// gives "1,234 K", 999 gives "0 K" and -2500 gives "-2 K".
		for(int i=s.length()-4; i>=0; i--)
		{
			if(((count%3) == 0) && (count != 0))
				formattedVal = "," + formattedVal;
			formattedVal = s.charAt(i) + formattedVal;
			count++;
		}
		
		if(formattedVal.length() == 0)
			formattedVal = "0";
		
		if(isNegative)
			formattedVal = "-" + formattedVal;
		
		s = prefix + " = " + formattedVal;
		setText(s + " K");
	}
}
