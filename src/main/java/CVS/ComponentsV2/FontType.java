package CVS.ComponentsV2;

/**
 * FontCacheEntry compares family names against the SYSTEM label "System".
 */
public enum FontType{

	SYSTEM("System"),	//$NON-NLS-1$
	CUSTOM("Custom");	//$NON-NLS-1$

	
	private String m_name;
	
	FontType(String name)
	{
		m_name = name;
	}


	/**
	 * This returns null when no label matches, including for a null name.
	 */
	public static FontType fromLabel(String name)
	{
			FontType type = null;
		
			FontType[] values = values();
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
