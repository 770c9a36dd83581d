/*
 * View types of the static workspace, labelled with the type keys that the config file uses.
 */
package CVS.M.staticworkspace;

public enum ViewType
{
    QUOTE_MONITOR("qm"), WORKSPACE("wp");
	
	private String label;
	
	private ViewType( String label )
	{
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}
