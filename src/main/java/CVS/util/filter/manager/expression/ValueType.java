package CVS.util.filter.manager.expression;

/**
 * The kind of value a filter column or expression term holds. It decides how a value is written
 * into a filter expression: strings in quotes, numbers as they are, and dates, times and looked-up
 * items such as contracts in braces.
 */
public enum ValueType
{
	STRING, NUMBER, PRICE, CURRENCY, BOOLEAN, DATE, TIME, DATE_TIME, CONTRACT;

	public static boolean isDate(ValueType type)
	{
		return type == DATE || type == TIME || type == DATE_TIME;
	}

	/**
	 * Values picked from a lookup (contracts) rather than typed.
	 */
	public static boolean isLookup(ValueType type)
	{
		return type == CONTRACT;
	}

	/**
	 * True for the types whose values are written in braces: {value}.
	 */
	public static boolean usesBraces(ValueType type)
	{
		return isDate(type) || isLookup(type);
	}

	public static boolean isSetType(ValueType type)
	{
		return usesBraces(type);
	}

	public static boolean isSet(ValueType type)
	{
		return usesBraces(type);
	}
}
