/*
 * Swaps characters that file names reject for bracketed tokens and back, e.g. "a/b:c" becomes
 * "a[DIV]b[C]c".
 */
package CVS.util;

public class PathEscaper
{
	public static String escapeFileName(String name)
	{
		return name.replace("/", "[DIV]").replace("\\", "[BS]").replace("*", "[MUL]").replace("?", "[QM]").replace("\"", "[Q]").replace("<", "[L]").replace(">", "[M]").replace(":", "[C]").replace("|", "[B]");
	}

	public static String unescapeFileName(String name)
	{
		return name.replace("[DIV]", "/").replace("[BS]", "\\").replace("[MUL]", "*").replace("[QM]", "?").replace("[Q]", "\"").replace("[L]", "<").replace("[M]", ">").replace("[C]", ":").replace("[B]", "|");
		
	}

}
