package CVS.language.ui;

import CVS.CVSApplication;
import CVS.Language;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.ComponentsV2.ControlOptions;
import CVS.ComponentsV2.ExtendedControlOptions;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontSettings;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Owns the language dialog. It reads the available languages and their fonts, and rewrites the
 * enabled set and font mappings when the user applies.
 */
public class LanguageSettings extends LifecycleObject {

	private LanguageDialog dialog;
	private String configUrl;
	
	@Override
	public void release() {
		// Repeated calls return here, so the dialog is disposed at most once.
		if (isReleased2()) {
			return;
		}
		
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		super.release();
	}
	
	/**
	 * Off the event thread the call is reposted and returns at once.
	 */
	public void show(Component owner, String baseTitle, boolean modal) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				show(owner, baseTitle, modal);
			});
			return;
		}
		
		// Each call creates a new dialog and replaces the field, so release disposes only the
		// latest one.
		dialog = new LanguageDialog();
		startDialog(dialog);
		dialog.showPopupTitled(owner, baseTitle, modal);
		// Save must come before load, because loadConfig reads the config_languages_v2.xml file
		// that saveConfig writes.
		if (dialog.isApplied()) {
			saveConfig();
			loadConfig();
		}
	}
	
	private void startDialog(LanguageDialog dlg) {
		// Disable until languages were loaded
		dlg.setControlsEnabled(false);
		// Start loading the sets of available and enabled languages
		new SettingsDialogParams(this, dlg).start();
	}

	/** Enable controls on dialog loading 
	 *  @param dlg LanguageDialog
	 */
	final void enableDialog(LanguageDialog dlg) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				enableDialog(dlg);
			});
			return;
		}		
		// Enable controls
		dlg.setControlsEnabled(true);
	}
	
	/**
	 * Reads config_available_languages.xml from the settings folder. Any error is reported and the
	 * entries read so far are returned; a missing file gives an empty list. It also sets
	 * configUrl, the source collectExistingFonts downloads from.
	 */
	final ObjectList loadAvailableLanguages() {
		ObjectList available = new ObjectList();
		try {
			String file_name = CVSApplication.getSettingsFolder() + "config_available_languages.xml";	//$NON-NLS-1$
			XmlFile file = new XmlFile(file_name);
			XmlNode node = file.load();
			if (node != null) {
				// Get Url for fonts to load from file
				configUrl = node.getAttribute("url");	//$NON-NLS-1$
				Iterator it = node.getChildren().iterator();
				while (it.hasNext()) {
					XmlNode child =  (XmlNode)it.next();
					Language lang = Language.fromCode(child.getAttribute("id"));	//$NON-NLS-1$
					String lang_name = child.getAttribute("name");	//$NON-NLS-1$
					LanguageEntry lang_entry = new LanguageEntry(lang, lang_name);
					Iterator fonts =  child.getChildren().iterator();
					while (fonts.hasNext()) {
						XmlNode font_node =  (XmlNode)fonts.next();
						//The font attribute can be empty
						String font_name = font_node.getAttribute("font");	//$NON-NLS-1$
						// Only a missing attribute is skipped. An empty string is still added as a
						// FontSpec.
						if (font_name == null) {
							continue;
						}
						
						FontSpec font_spec = new FontSpec(font_name);
						lang_entry.addFontSpec(font_spec);
					}
					available.add(lang_entry);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Load all available languages from config file");	//$NON-NLS-1$
		}
		
		return available;
	}


	/** Load the font given and return the instance of the new font created or the default font
	 * 
	 * @param font_name font file name. Can be null
	 * @return Font if new font was successfully loaded, otherwise the default font
	 */
	Font loadFont(String font_name) {
		Font font = null;
		try {
			if (font_name != null) {
				File file = new File(FontFactory.fontsDirectory + font_name);
				if (file.exists()) {
					// A read or parse failure is printed, and the default font is used instead.
					try (FileInputStream ifs = new FileInputStream(file)) {
						font = Font.createFont(Font.TRUETYPE_FONT, ifs);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			
			if (font == null) {
				font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Could not font " + font_name); //$NON-NLS-1$
		}
		
		return font;
	}
	
	/** @returns true if font file exists in the fonts folder.
	 *  
	 * @param fontFile file to check
	 */
	final boolean fontExists(String fontFile) {
		// Null counts as missing. The name is appended directly to fontsDirectory, so that path
		// must end with a separator.
		if (fontFile == null) {
			return false;
		}
		File file = new File(FontFactory.fontsDirectory + fontFile);
		return file.exists(); 
	}
	
	/** Show error with all unloaded fonts associated with the languages */
	void showMissingFontError(HashMap unloaded, Component owner) {
		StringBuilder ulangs = StringBuilderPool.borrow();
		StringBuilder ufonts = StringBuilderPool.borrow();
		
		try {
			Iterator it = unloaded.keySet().iterator();
			boolean first = true;
			boolean flangs = true;
			while (it.hasNext()) {
				if (first) {
					first = false;
				} else {
					ufonts.append(", ");	//$NON-NLS-1$
				}	
				
				String font_name = (String) it.next();
				ufonts.append(font_name);
				// Get affected languages by given font
				Iterator langs = ((ObjectList) unloaded.get(font_name)).iterator();
				while(langs.hasNext()) {
					if (flangs) {
						flangs = false;
					} 
					else {
						ulangs.append(", ");	//$NON-NLS-1$
					}
					LanguageEntry lang = (LanguageEntry)langs.next();
					String lang_name = lang.getDisplayName();
					ulangs.append(lang_name);		
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Show error message window - prepare error message");	//$NON-NLS-1$
		}
		
		// After an error in the loop, the message carries whatever text was built so far.
		HashMap subst = new HashMap(1);
		subst.put("lang", ulangs.toString());	//$NON-NLS-1$
		subst.put("fonts", ufonts.toString());	//$NON-NLS-1$
		// The builders go back to the pool only after toString has copied their text.
		StringBuilderPool.recycle(ulangs);
		StringBuilderPool.recycle(ufonts);
		String message = Messages.getMessage("General", "unav_lang", subst);	//$NON-NLS-1$
		String title = Messages.getMessage("General", "Missing Font");	//$NON-NLS-1$
		showMessage(title, message, owner);
	}

	/**
	 * Shown non-modal. Off the event thread the call is reposted.
	 */
	private void showMessage(String title, String message, Component owner) {  
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				showMessage(title, message, owner);
			});
			return;
		}		
		MessageWindow w = new MessageWindow(message, true, MessageWindow.errorLevel);
		w.showPopupTitled(owner, title, false);
	}
	
	/** Fetch font files into the fonts folder and create ObjectList with existing fonts */
	ObjectList collectExistingFonts(Set fontsToLoad, WaitingThread wait) {
		ObjectList fontsAdded = new ObjectList();
		Iterator it = fontsToLoad.iterator();
		while (it.hasNext()) {
			String fontFile = (String)it.next();
			FileUtils2.downloadFile(fontFile, configUrl, FontFactory.fontsDirectory, wait);
			if (fontExists(fontFile)) {
				fontsAdded.add(fontFile);
			}
		}
		return fontsAdded;
	}

	private void saveConfig() {
		Vector languages = dialog.getEnabledLanguages();
		XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings"	//$NON-NLS-1$
				+ XmlFile.SEPARATOR + "config_languages_v2.xml"); //$NON-NLS-1$
		XmlNode root = new XmlNode("languages");	//$NON-NLS-1$

		Iterator it = languages.iterator();
		while (it.hasNext()) {
			LanguageEntry entry = (LanguageEntry) it.next();
			// English is not stored, since loadConfig always adds "EN" itself.
			if (entry.getLanguage() == Language.LANGUAGE_EN) {
				continue; // Skip English language for storage
			}
			XmlNode node = new XmlNode("language");	//$NON-NLS-1$
			node.setAttribute("id", entry.getLanguage().toString());	//$NON-NLS-1$
			node.setAttribute("name", entry.getName());	//$NON-NLS-1$

			root.addChild(node);
		}

		file.save(root);

		// Reset after the file is written, so a reload sees the new set.
		ProductConfig.resetLanguageManager();
	}
	
	private void loadConfig() {
		FontFactory fontFactory = FontFactory.getInstance();
		Vector languages = new Vector();
		// "EN" is always enabled and comes first. Ids are matched as exact strings against the
		// "id" attribute in the available config.
		languages.add("EN");	//$NON-NLS-1$

		// First load enabled languages
		String settingsDir = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR; //$NON-NLS-1$		
		// Get languages that have fonts assigned and are enabled
		XmlFile file = new XmlFile(settingsDir + "config_languages_v2.xml"); //$NON-NLS-1$
		// Falls back to the older file name when the v2 file is absent.
		if (!file.exists()) {
			// IF not exists try old file
			file = new XmlFile(settingsDir + "config_languages.xml"); //$NON-NLS-1$
		}		
		XmlNode node = file.load(); 
		if (node != null) {
			Iterator it = node.getChildren().iterator();
			while (it.hasNext()) {
				XmlNode languagenode =  (XmlNode)it.next();
				String lang = languagenode.getAttribute("id");	//$NON-NLS-1$
				if (lang != null) {
					// Skips duplicate ids.
					if (languages.indexOf(lang) < 0) { 
						languages.addElement(lang);
					}	
				}
			}
		}
		// Then load config settings for languages available
		file = new XmlFile(FontSettings.getSettingsPath("config_available_languages.xml")); //$NON-NLS-1$
		node = file.load();	//Get all available languages configured
		// Mappings are cleared before rebuilding. Without the available config they are saved
		// empty.
		fontFactory.clearFontMappings();
		
		if (node != null) {
			// Iterate over all available languages
			Iterator alanguages = node.getChildren().iterator();
			while (alanguages.hasNext()) {
				XmlNode alanguage =  (XmlNode)alanguages.next();
				if (languages.indexOf(alanguage.getAttribute("id")) < 0) { //$NON-NLS-1$
					// Ignore if language not enabled
					continue;
				}
				
				int defaultSize = 12;
				try {
					// A missing or non-numeric size is reported and 12 is kept; the result is then
					// clamped.
					defaultSize = Integer.parseInt(alanguage.getAttribute("defaultFontSize")); //$NON-NLS-1$
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass());
				}
				
				FontFamily defaultFontFamily = FontFamily.FAMILY_DEFAULT;
				try {
					// If fromName throws, the error is reported and FAMILY_DEFAULT is kept.
					defaultFontFamily = FontFamily.fromName(alanguage.getAttribute("defaultFontFamily")); //$NON-NLS-1$
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass());
				}
				
				defaultSize =  FontFactory.clampFontSize(defaultSize);
				Language language = Language.fromCode(alanguage.getAttribute("id")); //$NON-NLS-1$
				ObjectList mappingConfigs = new ObjectList();
				// Use the listed fonts if any, otherwise map all font families
				if (alanguage.getChildren().size() > 0) {
					// Iterate over all fonts of the language
					Vector fonts = alanguage.getChildren();
					for (int nFont = 0; nFont < fonts.size(); nFont ++) {
						XmlNode font = (XmlNode)fonts.elementAt(nFont);
						String fontId = font.getAttribute("id"); //$NON-NLS-1$
						String fontName = font.getAttribute("font"); //$NON-NLS-1$
						FontType fontType = FontType.fromLabel(font.getAttribute("fontType")); //$NON-NLS-1$

						// With no usable fontType, the type is inferred from whether fontId is a
						// usable system family.
						if (fontType == null) {
							// If fontId is a usable system family use SYSTEM, otherwise CUSTOM
							if (FontFactory.isFamilyUsableFor(language, fontId)) {
								fontType = FontType.SYSTEM;
							} else {
								fontType = FontType.CUSTOM;
							}
						}

						ControlOptions single = new ControlOptions();
						single.setValidator(fontType);
						single.setAction(FontFamily.fromName(fontId));
						// Only CUSTOM entries carry a font file name.
						if (fontType == FontType.CUSTOM) {
							single.setName(fontName);
						}
						mappingConfigs.add(single);
					}
				}
					else {
						//Configure all font families
						String defFont = FontSettings.getDefaultFontFileName(Language.LANGUAGE_ES);
						// Without font children, one option is built per FontFamily, and CUSTOM
						// ones use defFont.
						FontFamily[] families = FontFamily.values();
						for (int i = 0; i < families.length; i++) {
							FontFamily family = families[i];
							FontType fontType = FontType.CUSTOM;
							// If the family is a usable system family use SYSTEM, otherwise CUSTOM
							if (FontFactory.isFamilyUsableFor(language, family.toString())) {
								fontType = FontType.SYSTEM;
							}

							ControlOptions single = new ControlOptions();
							single.setValidator(fontType);
							// If it is a custom, use the default font file
							if (fontType == FontType.CUSTOM) {
								single.setName(defFont);
							}
							single.setAction(family);
							mappingConfigs.add(single);
						}
					}

					// One mapping per enabled language. Priority carries the clamped default size,
					// action the default family, listener the language, and model the per-family
					// options.
					ExtendedControlOptions afonts = new ExtendedControlOptions();
					afonts.setPriority(defaultSize);
					afonts.setAction(defaultFontFamily);
					afonts.setListener(language);
					afonts.setModel(mappingConfigs);
					fontFactory.addFontMapping(afonts);
			}
		}
		
		fontFactory.saveFontMappings();
	}

	public boolean isLanguageChangeApplied() {
		// False before the first show.
		return dialog == null ? false : dialog.isApplied();
	}
}
