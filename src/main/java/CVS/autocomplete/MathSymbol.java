/*
 * Enumerates the editor's math symbols; each constant holds a keyword, a message key for its
 * localized name and optional text aliases. MathParser.create and MathSymbols.fromKeyword match
 * the keywords, while the parser looks for the first alias in typed text. Declaration order
 * matters because the parser tries constants in this order.
 */
package CVS.autocomplete;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;

enum MathSymbol
{
	LESS("less",
		"id_less_than",
		"<"),
	MORE("more",
		"id_greater_than",
		">"),
	ATMOST("atmost",
		"id_less_than_or_equal_to",
		"\u2264","<="),
	ATLEAST("atleast",
		"id_greater_than_or_equal_to",
		"\u2265",">="),
	SAME("same",
		"id_same","=?"),
	DIFFERENT("different",
		"id_different",
		"\u2260?"),

	AND("and",
		"id_logical_and",
		"\u2227","AND"),
	OR("or",
		"id_logical_or",
		"\u2228","OR"),
	NOT("not",
		"id_logical_not",
		"\u00AC","NOT"),
	TRUE("true",
		"id_logical_constant_true",
		"true","TRUE"),
	FALSE("false",
		"id_logical_constant_false",
		"false","FALSE"),

	NOT_A_NUMBER("NaN",
		"id_not_a_number",
		"NaN"),

	OTHERWISE("otherwise",
		"id_otherwise"),

	PI("PI",
		"id_pi",
		"pi"),

	PLUS("plus",
		"id_addition",
		"+"),
	MINUS("minus",
		"id_subtraction",
		"-"),
	MULT("mult",
		"id_multiplication",
		"*"),
	/**
	 * Shares the message key and alias of MULT, but its own keyword keeps it distinct in keyword
	 * lookup.
	 */
	HIDDEN_MULT("hidden_mult",
		"id_multiplication",
		"*"),
	DIV("div",
		"id_division",
		"/"),
	MOD("mod",
		"id_modulo",
		"%","mod"),
	
	SQRT("sqrt",
		"id_square_root",
		"\u221a"),
	SUM("sum",
		"id_summation",
		"\u2211"),
	PROD("prod",
		"id_product",
		"\u220f"),
	ROUND_BRACKETS("braces",
		"id_parentheses"),
	SQUARE_BRACKETS("squareBrackets",
		"id_square_brackets"),
	BRANCHES("branches",
		"id_branches"),

	FRACTION("fraction",
		"id_fraction"),

	ABSOLUTE("abs",
		"id_absolute_value"),

	POWER("pow",
		"id_power",
		"power"),

	INDEX("index",
		"id_index"),
	INDEX_AND_POWER("indexAndPower",
		"id_index_and_power"),
	COMPONENT("component",
		"id_indicator_component"),
	ASSERT("attr",
		"id_assignment",
		"=");

	private String keyword;
	private String messageKey;
	private ObjectList aliases;

	MathSymbol(String keyword, String messageKey,String... aliases)
	{
		this.keyword = keyword;
		this.messageKey = messageKey;
		this.aliases = new ObjectList();
		for(int i = 0; i < aliases.length; i++)
		{
			this.aliases.add(aliases[i]);
		}
	}

	public String getKeyword()
	{
		return keyword;
	}

	/**
	 * Only the first alias is returned; later ones, such as <= on ATMOST, are stored but not read
	 * here.
	 */
	public String getPrimaryAlias()
	{
		return (String)aliases.first();
	}

	public String getLocalizedName()
	{
		// Looks the key up in the IndicatorBuilder message group.
		return Messages.getMessage("IndicatorBuilder",messageKey);
	}
}
