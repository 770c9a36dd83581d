/*
 * Four filter modes, each tied to a lowercase label that toString returns and fromLabel maps back,
 * matching case-insensitively and returning null when none fits.
 */
package CVS.k.b.a.a.orders.monitors;

public enum FilterKind
{
	ALL ("all"),
	NET ("net"),
	FILLS ("fills"),
	OPEN ("open");
	
	private String label;
	
	FilterKind(String label)
	{
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return this.label;
	}
	
	public static FilterKind fromLabel(String label)
	{
		label = label.toLowerCase();
		for (FilterKind kind : FilterKind.values())
		{
			if (kind.toString().equalsIgnoreCase(label))
				return kind;
		}
		return null;
	}
}
