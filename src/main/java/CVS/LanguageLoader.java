package CVS;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.DoubleStrings;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Loads the available languages and their names from the language settings file,
 * translating keys to names.
 */
class LanguageLoader {

    private ObjectList languages;
    private Hashtable names;

    /**
     * Constructor
     *
     * @param config a reference to the client configuration
     */
    public LanguageLoader(ProductConfig config) {
        Objects.requireNonNull(config);

        // English is always present and named, even when no settings file can be read.
        languages = new ObjectList(1);
        languages.add(Language.LANGUAGE_EN);
        names = new Hashtable(1);
        names.put(Language.LANGUAGE_EN.toString(), "English");

        String folder = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR;
        XmlFile languagesFile = new XmlFile(folder + "config_languages_v2.xml");
        // When the v2 file is missing, the legacy file is copied into it, so later runs read v2
        // only. If neither file exists, only English stays available.
        if (!languagesFile.exists()) {
            XmlFile legacyFile = new XmlFile(folder + "config_languages.xml");
            XmlNode legacyRoot = legacyFile.load();
            if (legacyRoot != null) {
                languagesFile.save(legacyRoot);
            }
        }

        XmlNode root = languagesFile.load();
        if (root != null) {
            Vector vector = root.getChildren();
            for (int n = 0; n < vector.size(); ++n) {
                XmlNode node = (XmlNode) vector.elementAt(n);

                String key = node.getAttribute("id");
                if (key != null) {
                    String value = node.getAttribute("name");
                    if (value != null) {
                        // Names in the file may hold Unicode escapes. They are decoded before
                        // being stored.
                        value = DoubleStrings.unescapeUnicode(value);

                        // Entries with an id that parseLanguage rejects are skipped. A repeated id
                        // is listed once, but its latest name wins, which can replace "English".
                        Language id = ProductConfig.parseLanguage(key);
                        if (id != null) {
                            if (languages.indexOf(id) < 0) {
                                languages.add(id);
                            }
                            names.put(key, value);
                        }
                    }
                }
            }
        }

    }

    /**
     * Get access to the available languages list
     *
     * @return the available languages list
     */
    public ObjectListView getLanguages() {
        return languages.getView();
    }

    /**
     * Get the language name for the specified language
     *
     * @param lang the language
     * @return the language name
     */
    public String getLanguageName(Language lang) {
        // Returns null for a language that was never loaded.
        return (String) names.get(lang.toString());
    }
}
