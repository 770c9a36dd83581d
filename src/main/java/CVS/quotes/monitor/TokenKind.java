package CVS.quotes.monitor;

/*
 * Generic token values. No special parsing expected other than the generic catagory needed by this
 * helper class.
 */
public enum TokenKind
{
	/**
	 * Opening/closing brackets.
	 */
	PARENTHESIS("parenthesis"),

    /**
     * Non-blank symbols that are not recognized alphanumeric characters.
     */
    SEPARATOR("separator"),
   
	/**
	 * Default kind when no other succeeds.
	 */
	UNDETERMINED("undetermined");
	
	private final String value;
	
	/**
	 * getValue returns this lowercase label, which differs from the constant's name().
	 */
	private TokenKind(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
