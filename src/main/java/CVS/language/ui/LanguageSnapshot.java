/*
 * Captures a copy of the enabled-language list so the dialog can later detect changes. equals
 * checks the size, then each entry in order, and returns false on any exception, such as a null or
 * non-snapshot argument.
 */
package CVS.language.ui;

import CVS.LifecycleObject;

import java.util.Vector;

class LanguageSnapshot extends LifecycleObject {
	
	private Vector languages;
	
	public LanguageSnapshot(Vector list) {
		languages = new Vector(list);
	}
	
	@Override
	public void release() {
		languages.clear();
	}
	
	@Override
	public boolean equals(Object obj) {
		try {
			LanguageSnapshot other = (LanguageSnapshot)obj;
			if (languages.size() != other.languages.size()) {
				return false;
			}
			for (int j=0; j < languages.size(); j++) {
				LanguageEntry entry = (LanguageEntry)languages.elementAt(j);
				if (!entry.equals(other.languages.elementAt(j))) {
					return false;
				}
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
