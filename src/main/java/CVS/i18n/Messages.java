package CVS.i18n;

import CVS.CVSApplication;
import CVS.Language;
import CVS.ProductConfig;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Messages is a singleton that provides access to the internationalized
 * translations for text in the application.  The translated messages
 * are retrieved from xml documents that pair message keys with values.
 */
public class Messages
   {
	/**
	 * The internationalized messages file
	 */
	private static final String resourcePath = CVSApplication.getWorkingFolder() + "resources" + File.separatorChar + "I18N.xml";

	/**
	 * The singleton instance
	 */
	private static Messages instance = new Messages();

	/**
	 * Create the singleton
	 */
	private Messages()
		{
		cache = new Hashtable();
		}

	/**
	 * Get the message in the active language.  This is a short-cut method that
	 * asks the singleton for the message under the Default category.
	 * 
	 * @param key the message key
	 * @return the message value
	 */
	public static String getMessage(String key)
		{ return getMessage("Default", key); }

	/**
	 * Get the message translation for the active language under the specified
	 * category
	 * 
	 * @param category the message category
	 * @param key the message key
	 * @return the messgae value
	 */
	public static String getMessage(String category, String key)
		{ return getMessage(ProductConfig.getLanguage(), category, key); }

	/**
	 * Get the message translation for the specified language under the specified
	 * category
	 * 
	 * @param lang the language token for the message translation
	 * @param category the message category
	 * @param key the message key
	 * @return the messgae value
	 */
	public static String getMessage(Language lang, String category, String key)
		{ return getMessage(lang, category, key, null); }

	/**
	 * Get the message translation for the active language under the specified
	 * category.  The category and key parameters are used to derive the message
	 * value.  The parmap parameter is used to map substitution holders in the
	 * returned message.
	 * 
	 * @param category the message category
	 * @param key the message key
	 * @param parmap parameter values
	 * @return the messgae value
	 */
	public static String getMessage(String category, String key, HashMap parmap)
		{ return getMessage(ProductConfig.getLanguage(), category, key, parmap); }

	/**
	 * These placeholders are available in every message, even when no map is supplied.
	 */
	private static final HashMap defaults;
	static
	   {
		defaults = new HashMap(2);
		defaults.put("lineSeparator", "\n");
		defaults.put("tab", "     ");
	   }

	/**
	 * This method consults the singleton to get the message translated from the xml
	 * document.  The translated message also undergoes token substitution.
	 * 
	 * @param lang the language token for the message translation
	 * @param category the message category
	 * @param key the message key
	 * @param parmap parameter values
	 * @return the translated message
	 */
	public static String getMessage(Language lang, String category, String key, HashMap parmap)
		{
		// A null category gives no table, so the lookup falls through to the English fallback and
		// then to the key itself.
		Hashtable table = getTable(lang, category);
		String message = (table == null) ? null : (key == null) ? null : (String)table.get(key);
		// A missing message is retried once in English; if English also lacks it, the key becomes
		// the message. A null key yields null.
		if(message == null)
			{
			if(lang != Language.LANGUAGE_EN)
				return getMessage(Language.LANGUAGE_EN, category, key, parmap);
			message = key;
			}
		if(message != null)
			{
			// Defaults are copied into the caller's map, so that map keeps these entries
			// afterwards, and its own lineSeparator or tab values are replaced.
			if(parmap == null)
				parmap = defaults;
			else
				parmap.putAll(defaults);
			int pos = 0;
			while(pos < message.length())
				{
				int start = message.indexOf('{', pos);
				if(start < 0)
					return message;
				int end = message.indexOf('}', start + 1);
				// A '{' with no closing '}' ends substitution and returns the text unchanged from
				// there.
				if(end < 0)
					return message;
				// Names inside braces are trimmed, so "{ tab }" matches "tab". An unknown name is
				// left in the text as written.
				String subst = (String)parmap.get(message.substring(start + 1, end).trim());
				if(subst != null)
					{
					// Scanning resumes after the inserted text, so substituted values are never
					// expanded again. For example, "a{tab}b" becomes "a" plus five spaces plus
					// "b", with pos 6.
					String head = message.substring(0, start) + subst;
					pos = head.length();
					message = head + message.substring(end + 1);
					}
				else
					pos = end + 1;
				}
			}
		return message;
		}

	/**
	 * Get an enumeration of keys that are defined within the specified category
	 * 
	 * @param lang the language token for the message translation
	 * @param category the message category
	 * @return an enumeration of keys
	 */
	public static Enumeration getKeys(Language lang, String category)
		{
		Hashtable table = getTable(lang, category);
		return (table == null) ? null : table.keys();
		}

	public static Enumeration getAllKeys()
		{ return(CategoryRegistry.getInstance().getCategories()); }

	/**
	 * This method consults the singleton to get a hashtable containing
	 * message translations from the xml document in the requested message
	 * category 
	 * 
	 * @param lang the language token for the message translation
	 * @param category the message category
	 * @return a hashtable of messages
	 */
	private static Hashtable getTable(Language lang, String category)
		{
		if(category == null)
			return null;
		// The check is repeated under the class lock so that concurrent callers create only one
		// table per category.
		Hashtable langTable = (Hashtable)instance.cache.get(category);
		if(langTable == null)
			synchronized(Messages.class)
				{
				langTable = (Hashtable)instance.cache.get(category);
				if(langTable == null)
					{
					langTable = new Hashtable(2);
					instance.cache.put(category, langTable);
					}
			}
		Hashtable table = (Hashtable)langTable.get(lang);
		if(table == null)
			synchronized(Messages.class)
				{
				table = (Hashtable)langTable.get(lang);
				if(table == null)
					{
					table = loadTable(lang, category);
					// An empty table is stored when loading fails, so a missing resource is not
					// reloaded on every call.
					langTable.put(lang, (table == null) ? (table = new Hashtable(0)) : table);
					}
				}
		return table;
		}

	/**
	 * This method reads a resource categorized xml document to load a hashtable with
	 * pre-translated messages for the proper language.
	 * 
	 * @param lang the language
	 * @param category the message category
	 * @return a hashtable of messages
	 */
	private static Hashtable loadTable(Language lang, String category)
		{
		LocalizedResources resources = LocalizedResources.load(category, lang);
		if(resources == null)
			return null;
		Hashtable table = new Hashtable(resources.getEntryCount());
		for(int i = 0;i < resources.getEntryCount();i++)
			{
			String key = resources.getKey(i);
			String value = resources.getTranslation(i);
			// An empty or "null" translation falls back to the resource value, and then to the
			// key.
			String localization = value == null || value.equals("") || value.equals("null") ? resources.getValue(i) : value;
			table.put(key.intern(), localization == null ? key : localization);
			}
		return table;
		}

	/**
	 * After clearing, the next lookup reloads tables from the resources.
	 */
	public static void clearCache()
		{ instance.cache.clear(); }

	/**
	 * The message cache.
	 */
	private Hashtable cache;
   }
