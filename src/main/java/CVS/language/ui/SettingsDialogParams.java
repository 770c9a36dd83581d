package CVS.language.ui;

import CVS.Language;
import CVS.ProductConfig;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Fills the language dialog off the event thread: reads the available languages, fetches the font
 * files they need into the fonts folder, and hands the dialog the available and enabled entries.
 * Languages whose fonts could not be fetched are reported and left out. The dialog's controls are
 * enabled again at the end, whatever happened.
 */
class SettingsDialogParams extends WaitingThread {
	private final LanguageSettings settings;
	private final LanguageDialog dialog;

	SettingsDialogParams(LanguageSettings settings, LanguageDialog dialog) {
		super(dialog);
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	protected void doWork() {
		try {
			ObjectList available = settings.loadAvailableLanguages();

			// Font files not in the fonts folder yet, each with the languages that need it
			HashMap missing = new HashMap();
			Iterator it = available.iterator();
			while (it.hasNext()) {
				LanguageEntry entry = (LanguageEntry) it.next();
				Iterator specs = entry.getFontSpecs().iterator();
				while (specs.hasNext()) {
					String fontFile = ((FontSpec) specs.next()).getFontName();
					if (fontFile.length() == 0 || settings.fontExists(fontFile)) {
						continue;
					}
					ObjectList languages = (ObjectList) missing.get(fontFile);
					if (languages == null) {
						languages = new ObjectList();
						missing.put(fontFile, languages);
					}
					languages.add(entry);
				}
			}

			HashSet unavailable = new HashSet();
			if (!missing.isEmpty()) {
				ObjectList fetched = settings.collectExistingFonts(new HashSet(missing.keySet()), this);
				Iterator done = fetched.iterator();
				while (done.hasNext()) {
					missing.remove(done.next());
				}
				if (!missing.isEmpty()) {
					Iterator lists = missing.values().iterator();
					while (lists.hasNext()) {
						Iterator langs = ((ObjectList) lists.next()).iterator();
						while (langs.hasNext()) {
							unavailable.add(langs.next());
						}
					}
					settings.showMissingFontError(missing, dialog);
				}
			}

			Language[] enabledLanguages = ProductConfig.getLanguages();
			Vector availableEntries = new Vector();
			Vector enabledEntries = new Vector();
			it = available.iterator();
			while (it.hasNext()) {
				LanguageEntry entry = (LanguageEntry) it.next();
				if (unavailable.contains(entry)) {
					continue;
				}
				// The entry is drawn in its first font file found in the fonts folder
				String fontFile = null;
				Iterator specs = entry.getFontSpecs().iterator();
				while (fontFile == null && specs.hasNext()) {
					String name = ((FontSpec) specs.next()).getFontName();
					if (name.length() > 0 && settings.fontExists(name)) {
						fontFile = name;
					}
				}
				entry.setFont(settings.loadFont(fontFile));
				availableEntries.add(entry);
				for (int i = 0; i < enabledLanguages.length; i++) {
					if (enabledLanguages[i] == entry.getLanguage()) {
						enabledEntries.add(entry);
						break;
					}
				}
			}

			dialog.setLanguages(availableEntries, enabledEntries);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Load the available and enabled languages"); //$NON-NLS-1$
		} finally {
			settings.enableDialog(dialog);
		}
	}
}
