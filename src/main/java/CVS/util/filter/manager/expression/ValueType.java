package CVS.util.filter.manager.expression;

import CVS.G.f.c.expression.Operator;
import app.ui.input.DateTimePanel;
import app.ui.input.InputField;
import app.ui.input.NumericField;
import app.ui.input.PlainField;
import app.ui.input.ScientificField;

import java.util.Collection;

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

	/**
	 * The input field that edits a value of this type: plain text for strings and contracts,
	 * numbers for quantities and amounts, prices in their own notation, and date/time for dates.
	 */
	public InputField createInputField()
	{
		if (isDate(this))
		{
			return new DateTimePanel();
		}
		switch (this)
		{
			case NUMBER:
			case CURRENCY:
				return new NumericField();
			case PRICE:
				return new ScientificField();
			default:
				return new PlainField();
		}
	}

	public InputField createEditor()
	{
		return createInputField();
	}

	/**
	 * The operators a condition on this type may use: strings also take the text matches, the
	 * other types the comparisons only.
	 */
	public Collection getOperators()
	{
		return this == STRING ? Operator.getComparisonOperators() : Operator.getNumericComparisonOperators();
	}

	public Collection operators()
	{
		return getOperators();
	}
}
