package CVS;

import CVS.i18n.Messages;

import java.awt.ComponentOrientation;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Defines possible languages
 */
public enum Language {

    LANGUAGE_EN("EN", Locale.US, "USA flag"),
    /**
     * Locales built without a variant, for languages whose country form has no Locale constant.
     */
    LANGUAGE_RO("RO", new Locale("ro", "RO", ""), "RO flag"),
    LANGUAGE_DE("DE", Locale.GERMANY, "DE flag"),
    LANGUAGE_CH("CH", Locale.CHINA, "CH flag"),
    LANGUAGE_JP("JP", Locale.JAPAN, "JP flag"),
    LANGUAGE_ES("ES", new Locale("es", "ES", ""), "ES flag"),
    LANGUAGE_FR("FR", Locale.FRANCE, "FR flag"),
    LANGUAGE_RU("RU", new Locale("ru", "RU", ""), "RU flag"),
    LANGUAGE_AR("AR", new Locale("ar", "AE", ""), "AR flag"),
    /**
     * The language code is "iw", and the flag label differs from the enum code.
     */
    LANGUAGE_HE("HE", new Locale("iw", "IL", ""), "IS flag"),
    /**
     * Unlike the other entries, this locale has no country.
     */
    LANGUAGE_IT("IT", Locale.ITALIAN, "IT flag"),
    LANGUAGE_PT("PT", new Locale("pt", "PT", ""), "PT flag"),
    LANGUAGE_HI("HI", new Locale("hi", "IN", ""), "HI flag"),
    LANGUAGE_TR("TR", new Locale("tr", "TR", ""), "TR flag");

    private String code;
    private Locale locale;
    private String flagLabel;

    /**
     * Add a language description
     */
    Language(String code, Locale locale, String flagLabel) {
        this.code = code;
        this.locale = locale;
        this.flagLabel = flagLabel;
    }

    /**
     * Returns the code, e.g. "DE". LanguageLoader uses this string as its name key, and
     * getDisplayName uses it as the message key.
     */
    @Override
    public String toString() {
        return code;
    }

    /**
     * Get the locale object
     *
     * @return the locale object
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Get the flag icon
     *
     * @return the flag icon
     */
    public ImageIcon getFlagIcon() {
        // The flag label is the icon key, loaded at 24 by 16.
        return IconLoader.loadIconSized(flagLabel, 24, 16);
    }

    /**
     * Get the language name (localized)
     *
     * @return the language name (localized)
     */
    public String getDisplayName() {
        return Messages.getMessage("General", code);
    }

    /**
     * Get the applicable component orientation
     *
     * @return the applicable component orientation
     */
    public ComponentOrientation getComponentOrientation() {
        // Only Arabic and Hebrew are right-to-left.
        if (equals(LANGUAGE_AR) || equals(LANGUAGE_HE)) {
            return ComponentOrientation.RIGHT_TO_LEFT;
        }
        return ComponentOrientation.LEFT_TO_RIGHT;
    }

    /**
     * Get the Language corresponding to the specified code
     *
     * @param code the code
     * @return the Language
     */
    public static Language fromCode(String code) {
        // Null and unknown codes fall back to English. Matching is case-sensitive: "DE" gives
        // LANGUAGE_DE, while "de" gives LANGUAGE_EN.
        if (code == null) {
            return LANGUAGE_EN;
        }

        Language[] languages = Language.values();
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].code.equals(code)) {
                return languages[i];
            }
        }
        return LANGUAGE_EN;
    }
}
