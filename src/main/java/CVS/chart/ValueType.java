/*
 * Kinds of values, each printed by toString as its label, for example INTEGER as "Number".
 */
package CVS.chart;

public enum ValueType
{
	BOOLEAN("Boolean"), INTEGER("Number"), DOUBLE("Decimal"), DATA("Data");
	
	private String label;
	
	ValueType(String label)
	{
		this.label = label;
	}

	public String toString()
	{
		return(label);
	}
}
