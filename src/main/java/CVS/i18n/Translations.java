package CVS.i18n;

import java.util.HashMap;

/**
 * Short static access to the translated messages of the active language (see Messages).
 */
public final class Translations
{
	private Translations()
		{
		}

	public static String get(String category, String key)
		{ return CVS.i18n.Messages.getMessage(category, key); }

	public static String getMessage(String category, String key)
		{ return CVS.i18n.Messages.getMessage(category, key); }

	public static String getMessage(String category, String key, HashMap parmap)
		{ return CVS.i18n.Messages.getMessage(category, key, parmap); }

	/**
	 * The same lookups under the name Translations.Messages.
	 */
	public static final class Messages
		{
		private Messages()
			{
			}

		public static String getMessage(String category, String key)
			{ return CVS.i18n.Messages.getMessage(category, key); }

		public static String getMessage(String category, String key, HashMap parmap)
			{ return CVS.i18n.Messages.getMessage(category, key, parmap); }
		}
}
