/*
 * Value holding a strategy type's id, display name and parameters; all three are set only at
 * construction.
 */
package CVS.marketmaking.schedule;

public class StrategyType
{

	// params

	private String id;
	private String name;
	private StrategyDescriptor params;

	public StrategyType(String id, String name, StrategyDescriptor params)
	{
		this.id = id;
		this.name = name;
		this.params = params;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public StrategyDescriptor getParams()
	{
		return params;
	}
}
