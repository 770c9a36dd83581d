/*
 * Two data sources, each with a short code, used as the suffix after the last dot of a contract
 * string, and a display name; toString returns the code.
 */
package CVS.contract2;

public enum DataSource2 {
	
	XSG("XSG", "eSignal"),                         //eSignal

	XEK("XEK", "Eikon");                         //Thomson Eikon
	
	private String code;
	
	private String displayName;
	
	private DataSource2(String code, String displayName)
	{
		this.code = code;
		
		this.displayName = displayName;
	}
	public String getCode()
	{
		return code;
	}
	
	public String toString()
	{
		return code;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
}
