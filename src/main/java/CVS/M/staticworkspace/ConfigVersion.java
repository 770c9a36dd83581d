/*
 * Maps config version labels to constants.
 */
package CVS.M.staticworkspace;

public enum ConfigVersion
{
	VERSION1("V1"), VERSION2( "V2" );

	private String label;

	private ConfigVersion( String label )
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * Matching uses the exact, case-sensitive label. "V2" gives VERSION2, while "v2", an unknown
	 * label or null gives null.
	 */
	public static ConfigVersion parse( String s )
	{
		ConfigVersion[] vals = values();
		for( int i = 0; i < vals.length; i++ )
		{
			ConfigVersion val = vals[ i ];
			if( val.toString().equals( s ) )
					return val;
		}
		return null;
	}

}
