package CVS.k.server.util;

/**
 * Parses the numeric arguments of the server functions.
 */
public class NumberParser
{
	/**
	 * @return the integer that the trimmed text holds, or null when the text is null or not an
	 *         integer.
	 */
	public static Integer parseInteger(String text)
	{
		if (text == null)
			return null;
		try
		{
			return Integer.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
