/*
 * Matching rules for group volatility changes: it covers option volatility targets and other group
 * volatility scopes named with its name as prefix, such as 'fx' for 'fx.eur'.
 */
package CVS.whatif.changes;

public class GroupVolatilityScope extends ChangeScope
{
	public GroupVolatilityScope(String name)
	{
		super(name);
	}
	
	@Override
	public String toString()
	{
		return ("group[" + this.getName() + "] change volatility op");
	}
	
	@Override
	public boolean matchesInstrument(InstrumentTarget instrument)
	{
		return (instrument instanceof OptionVolatilityTarget);
	}
	
	@Override
	public boolean matchesScope(ChangeScope scope)
	{
		return (scope instanceof GroupVolatilityScope && scope.getName().startsWith(this.getName()));
	}
}
