/*
 * Search result column labels; each English label also serves as the message key that the table
 * model translates.
 */
package CVS.i18n;

public enum SearchColumn
{
	Resource_File( "Resource File" ), Id( "Item Id" ), Item( "Item" );

	private String	label;

	private SearchColumn( String label )
	{
		this.label = label;
	}

	final String getLabel()
	{
		return toString();
	}

	@Override
	public String toString()
	{
		return label;
	}
}
