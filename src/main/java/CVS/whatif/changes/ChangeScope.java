/*
 * Named base of the group change scopes; by itself it matches no instrument target and no other
 * scope.
 */
package CVS.whatif.changes;

public class ChangeScope
{
	private String name;
	
	
	public ChangeScope(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return (this.name);
	}
		
	public boolean matchesInstrument(InstrumentTarget instrument)
	{
		return (false);
	}
	
	public boolean matchesScope(ChangeScope scope)
	{
		return (false);
	}
}
