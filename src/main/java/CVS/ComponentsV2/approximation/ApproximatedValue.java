/*
 * Holds a one-char symbol and a text description for an approximated value.
 */
package CVS.ComponentsV2.approximation;

public class ApproximatedValue
{
	/**
	 * Package-visible so ApproximatedLabelUI reads it directly. setSymbol changes it for every
	 * label sharing this instance.
	 */
	char	symbol;
	private String	description;

	public ApproximatedValue(char symbol, String description)
	{
		this.symbol		= symbol;
		this.description = description;
	}

	public char getSymbol()
	{
		return symbol;
	}

	public String getDescription()
	{
		return description;
	}

	public void setSymbol(char symbol)
	{
		this.symbol = symbol;
	}

}
