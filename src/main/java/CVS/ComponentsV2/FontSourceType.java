package CVS.ComponentsV2;

/**
 * FontCacheEntry compares family names against the SYSTEM label "System".
 */
public enum FontSourceType{

	SYSTEM("System"),	//$NON-NLS-1$
	CUSTOM("Custom");	//$NON-NLS-1$

	
	private String m_name;
	
	FontSourceType(String name)
	{
		m_name = name;
	}


	/**
	 * This returns null when no label matches, including for a null name.
	 */
	public static FontSourceType fromLabel(String name)
	{
			FontSourceType type = null;
		
			FontSourceType[] values = values();
			for (int i=0;i<values.length;i++)
			{
				if (values[i].toString().equals(name))
				{
					type = values[i];
					break;
				}
			}
			return type;
		}
	
	@Override
	public String toString()
	{
		return m_name;
	}
	

}
