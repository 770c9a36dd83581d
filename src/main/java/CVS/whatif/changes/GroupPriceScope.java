/*
 * Matching rules for group price changes: it covers price targets on single instruments and other
 * group price scopes whose names start with its own.
 */
package CVS.whatif.changes;

public class GroupPriceScope extends ChangeScope
{
	public GroupPriceScope(String name)
	{
		super(name);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] change price op");
	}
	
	
	@Override
	public boolean matchesInstrument(InstrumentTarget instrument)
	{
		return (instrument instanceof InstrumentPriceTarget);
	}
	
	@Override
	public boolean matchesScope(ChangeScope scope)
	{
		return (scope instanceof GroupPriceScope && scope.getName().startsWith(this.getName()));
	}
}
