/*
 * Holds fixed lookup tables from Language values to English language names. ResourceExporter uses
 * LANGUAGE_NAMES for the Excel header text and to reject languages that have no name.
 * LANGUAGE_ALIASES gives each language a list of spellings, and Portuguese has two. Both maps hold
 * the same fourteen languages and are filled once, when the class initialises.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageNames {

    /**
     * A one-element list holding only the English name.
     */
    static final List ENGLISH_ONLY = Arrays.asList("English");

    /**
     * Static fields initialise in declaration order, so this map is built before LANGUAGE_NAMES;
     * neither builder reads the other.
     */
    static final Map<Language, List<String>> LANGUAGE_ALIASES = buildLanguageAliases();

    static final Map LANGUAGE_NAMES = buildLanguageNames();


    private static Map buildLanguageNames() {
        Map map = new HashMap();
        // Any Language not put here makes ResourceExporter.languageName throw, so adding a
        // language to the export needs an entry in this map.
        map.put(Language.LANGUAGE_CH, "Mandarin");
        map.put(Language.LANGUAGE_RU, "Russian");
        map.put(Language.LANGUAGE_RO, "Romanian");
        map.put(Language.LANGUAGE_JP, "Japanese");
        map.put(Language.LANGUAGE_PT, "Portuguese");
        map.put(Language.LANGUAGE_HI, "Hindi");
        // German is named Deutsch, and that text becomes the Excel header for that language.
        map.put(Language.LANGUAGE_DE, "Deutsch");
        map.put(Language.LANGUAGE_FR, "French");
        map.put(Language.LANGUAGE_HE, "Hebrew");
        map.put(Language.LANGUAGE_AR, "Arabic");
        map.put(Language.LANGUAGE_IT, "Italian");
        map.put(Language.LANGUAGE_ES, "Spanish");
        map.put(Language.LANGUAGE_TR, "Turkish");
        map.put(Language.LANGUAGE_EN, "English");
        return map;
    }

    private static Map<Language, List<String>> buildLanguageAliases() {
        Map map = new HashMap();
        map.put(Language.LANGUAGE_CH, Arrays.asList("Mandarin"));
        map.put(Language.LANGUAGE_RU, Arrays.asList("Russian"));
        map.put(Language.LANGUAGE_RO, Arrays.asList("Romanian"));
        map.put(Language.LANGUAGE_JP, Arrays.asList("Japanese"));
        // Portuguese lists both spellings, Portugues and Portuguese.
        map.put(Language.LANGUAGE_PT, Arrays.asList("Portugues", "Portuguese"));
        map.put(Language.LANGUAGE_HI, Arrays.asList("Hindi"));
        map.put(Language.LANGUAGE_DE, Arrays.asList("Deutsch"));
        map.put(Language.LANGUAGE_FR, Arrays.asList("French"));
        map.put(Language.LANGUAGE_HE, Arrays.asList("Hebrew"));
        map.put(Language.LANGUAGE_AR, Arrays.asList("Arabic"));
        map.put(Language.LANGUAGE_IT, Arrays.asList("Italian"));
        map.put(Language.LANGUAGE_ES, Arrays.asList("Spanish"));
        map.put(Language.LANGUAGE_TR, Arrays.asList("Turkish"));
        map.put(Language.LANGUAGE_EN, Arrays.asList("English"));

        return map;
    }
}
