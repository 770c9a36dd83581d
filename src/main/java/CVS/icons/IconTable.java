/*
 * Keeps two string maps, one from icon ids to resource paths and one from ids to alias files. Null
 * keys or values are ignored on put, since a Hashtable rejects them.
 */
package CVS.icons;

import CVS.CVSApplication;

import java.util.Enumeration;
import java.util.Hashtable;

class IconTable {

	private Hashtable values;
	private Hashtable aliases;

	public IconTable(int size) {
		values = new Hashtable(size);
		aliases = new Hashtable(5);
	}

	protected Enumeration keys() {
		return values.keys();
	}

	public String get(String key) {
		return (String) values.get(key);
	}

	public void put(String key, String value) {

		if (key == null || value == null)
			return;

		values.put(key, value);
	}

	public boolean hasAlias(String key) {
		if (aliases.containsKey(key))
			return true;
		return false;
	}

	public void putAlias(String key, String path) {

		if (key == null || path == null)
			return;

		aliases.put(key, path);
	}

	public String getAlias(String key) {

		// Alias paths are relative to the settings folder, so an alias of my/icon.png resolves to
		// that folder followed by my/icon.png.
		if (aliases.containsKey(key))
			return CVSApplication.getSettingsFolder() + (String) aliases.get(key);
		return null;
	}
}
