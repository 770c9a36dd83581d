package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

/**
 * toString returns the label, and fromName matches that label exactly and case-sensitively.
 */
public enum FontFamily{
    
	FAMILY_DEFAULT("Default"),
	FAMILY_ARIAL("Arial"),
	FAMILY_VERDANA("Verdana"),
	FAMILY_MONOSPACED("Monospaced"),
	FAMILY_TIMES_NEW_ROMAN("Times New Roman"),
	FAMILY_COURIER("Courier"),
	FAMILY_COURIER_NEW("Courier New"),
	FAMILY_DIALOG("Dialog"),
	FAMILY_SANS_SERIF("SansSerif");


	//family name - label	
	private String m_name;

	//get FontFamily instance from a string
	public static FontFamily fromName(String s)
	{
		// An unknown or null label yields FAMILY_DEFAULT, never null. Any error is reported and
		// also yields the default.
		FontFamily f = FAMILY_DEFAULT;
		try {
			FontFamily[] values = values();
			for (int i=0;i<values.length;i++)
			{
				if (values[i].toString().equals(s))
				{
					f = values[i];
					break;
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, FontFamily.class, "CVSFontFactory - Family - toFamily"); //$NON-NLS-1$
		}
		return f;
	}			
	
	//construction
	FontFamily(String label)
	{
		m_name = label;
	}


	//label
	@Override
	public String toString()
	{
		return m_name;
	}
	

}
