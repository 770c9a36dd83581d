/*
 * Groups MathSymbol constants into categories and finds constants by keyword through a map filled
 * once when the class loads. Known means operator or function, so COMPONENT and OTHERWISE are
 * neither. Brackets are a subset of functions, and PI and ASSERT count as operators.
 */
package CVS.autocomplete;

import java.util.HashMap;

class MathSymbols
{
	private static HashMap KEYWORDS = new HashMap();
	static
	{
		for(MathSymbol w : MathSymbol.values())
		{
			KEYWORDS.put(
				w.getKeyword(),w);
		}
	}

	public static boolean isRelational(MathSymbol w)
	{
		return (w == MathSymbol.LESS
			|| w == MathSymbol.MORE
			|| w == MathSymbol.ATMOST
			|| w == MathSymbol.ATLEAST
			|| w == MathSymbol.SAME
			|| w == MathSymbol.DIFFERENT);
	}

	public static boolean isLogical(MathSymbol w)
	{
		return (w == MathSymbol.AND
			|| w == MathSymbol.OR
			|| w == MathSymbol.NOT);
	}

	public static boolean isArithmetic(MathSymbol w)
	{
		return (w == MathSymbol.PLUS
			|| w == MathSymbol.MINUS
			|| w == MathSymbol.MULT
			|| w == MathSymbol.HIDDEN_MULT
			|| w == MathSymbol.DIV
			|| w == MathSymbol.MOD);
	}

	public static boolean isFunction(MathSymbol w)
	{
		return (w == MathSymbol.SQRT
			|| w == MathSymbol.SUM
			|| w == MathSymbol.PROD
			|| w == MathSymbol.ROUND_BRACKETS
			|| w == MathSymbol.SQUARE_BRACKETS
			|| w == MathSymbol.BRANCHES
			|| w == MathSymbol.ABSOLUTE
			|| w == MathSymbol.FRACTION
			|| w == MathSymbol.POWER
			|| w == MathSymbol.INDEX_AND_POWER
			|| w == MathSymbol.INDEX);
	}

	public static boolean isBracket(MathSymbol w)
	{
		return (w == MathSymbol.ROUND_BRACKETS
			|| w == MathSymbol.SQUARE_BRACKETS);
	}

	public static boolean isOperatorName(String name)
	{
		// An unknown name gives null from fromKeyword, and every predicate returns false for null
		// because each one compares by identity.
		return isOperator(fromKeyword(name));
	}

	public static boolean isOperator(MathSymbol w)
	{
		return (
			isArithmetic(w)
			|| isRelational(w)
			|| isLogical(w)
			|| w == MathSymbol.ASSERT
			|| w == MathSymbol.PI);
	}

	public static boolean isKnownName(String name)
	{
		return isKnown(fromKeyword(name));
	}

	public static boolean isKnown(MathSymbol w)
	{
		return (isOperator(w)
			|| isFunction(w));
	}

	public static MathSymbol fromKeyword(String keyword)
	{
		if(keyword == null)
			return null;
		// Lookup is exact and case-sensitive, so less finds LESS but Less finds nothing.
		return (MathSymbol)KEYWORDS.get(keyword);
	}
}
