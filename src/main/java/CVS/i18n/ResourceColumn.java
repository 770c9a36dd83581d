package CVS.i18n;

/**
 * Purpose: Localized Strings.
 * 
 * 
 */
public enum ResourceColumn
{
	COLUMN_ID( "ID" ), COLUMN_ENG( "ENG" ), COLUMN_LNG( "LNG" ), COLUMN_DETAILS( "DETAILS" );

	private String	label;

	private ResourceColumn( String labelKey )
	{
		label = labelKey;
	}

	/**
	 * Return the Localized column label.
	 * 
	 * @return String.
	 */
	final public String getLabel()
	{
		// LNG holds a language code set at runtime, so it is shown as is. The other labels are
		// looked up in the General messages group.
		if( equals( COLUMN_LNG ) )
			return label;
		return Messages.getMessage( "General", label );
	}

	/**
	 * Set the label for the LNG column.
	 * 
	 * @param eEntry
	 *            Instance of this enumeration.
	 * @param label
	 *            The i18n translated string.
	 */
	public static void setLanguageLabel( ResourceColumn eEntry, String label )
	{
		if( eEntry.equals( COLUMN_LNG ) )
			eEntry.setLabel( label );
	}

	/**
	 * Set the label of this enumeration.
	 * 
	 * @param label
	 *            String label.
	 */
	final private void setLabel( String label )
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
