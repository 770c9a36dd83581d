/*
 * Reads the available-languages settings file from the settings folder under the application's
 * working folder and answers which font file a language uses. loadAvailableLanguages parses the
 * file afresh into a map from Language to LanguageFontConfig on each call. getDefaultFontFileName
 * builds that map, looks up one language and clears it, so every lookup rereads the file. A load
 * failure is reported and keeps the entries parsed so far, and an unknown language yields null.
 */
package CVS.ComponentsV2;

import CVS.CVSApplication;
import CVS.Language;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Vector;

public class FontSettings extends LifecycleObject {
    public static String getSettingsPath(String path) {
        return CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + path;
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private FontSettings() {
    }

    private static HashMap loadAvailableLanguages() {
        HashMap hashMap = new HashMap();
        try {
            XmlFile file = new XmlFile(getSettingsPath("config_available_languages.xml"));
            XmlNode root = file.load();
            if (root != null) {
                for (XmlNode languageNode : (Vector<XmlNode>) root.getChildren()) {
                    Language lang = Language.fromCode(languageNode.getAttribute("id"));
                    String langName = languageNode.getAttribute("name");
                    // Falls back to 12 when the attribute is missing or not a whole number, since
                    // parseInt then throws and the error is ignored.
                    int defaultFontSize = 12;
                    try {
                        String pointSize = languageNode.getAttribute("defaultFontSize");
                        defaultFontSize = Integer.parseInt(pointSize);
                    } catch (Throwable ignored) {
                    }
                    String fontFile = null;
                    LanguageFontConfig fonts = new LanguageFontConfig(lang);
                    for (XmlNode fontNode : (Vector<XmlNode>) languageNode.getChildren()) {
                        String fontId = fontNode.getAttribute("id");
                        fonts.fontNames.add(fontId);
                        String font = fontNode.getAttribute("font");
                        // The first font node with a font attribute decides the file; later nodes
                        // only add their ids.
                        if (fontFile == null && font != null) {
                            fontFile = font;
                        }
                    }
                    fonts.setDefaultFontSize(defaultFontSize);
                    fonts.setFontFile(fontFile);
                    fonts.setName(langName);
                    // A later node for the same language replaces the earlier entry.
                    hashMap.put(lang, fonts);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, FontSettings.class, "Load all the available languages from file");
        }
        return hashMap;
    }

    public static String getDefaultFontFileName(Language language) {
        String defaultFontFile = null;
        try {
            HashMap availableLanguages = loadAvailableLanguages();
            LanguageFontConfig fonts = (LanguageFontConfig) availableLanguages.get(language);
            defaultFontFile = (fonts == null) ? null : fonts.getFontFile();
            availableLanguages.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, null, "Get the default font file name for language: " + language.getDisplayName());
        }
        return defaultFontFile;
    }
}
