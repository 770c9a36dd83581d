package CVS.ComponentsV2;

import CVS.Language;
import CVS.ProductConfig;
import CVS.collections.ObjectList;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Map;

/**
 * 
 * Summary: Das FallbackFont erbt von Font. Es wird verwendet um die fixe Default
 * Schriftart durch eine passenden Font zu ersetzen.
 * Dadurch können wir die Entscheidung welches Font geladen wird in dieser Klasse balten.
 */
public class FallbackFont extends Font {

    /**
     * 
     * Summary: Konstruktor besteht für FallbackFont-WRAPPING
     * 
     * @param name - Die Schriftartenfamilie des Fonts-Namens
     * @param style - Die Schriftart-Stuffen des Fonts-Stuffen
     * @param size - Die Schriftart-Größe des Fonts-Größen-Angabe
     */
    public FallbackFont(String name, int style, int size) {
        // The family goes through resolveFamily for every language, unlike the Map constructor. A
        // null or unusable name therefore always becomes "Arial".
        super(resolveFamily(name), style, size);
        // Font's constructor stores PLAIN when style has bits beyond BOLD|ITALIC. Reassigning
        // keeps such bits, so style 5 (BOLD plus 4) stays 5 in getStyle().
        this.style = style;
    } // End of FallbackFont
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Konstruktor besteht aus FallbackFont-Attibut
     * 
     * @param attributes - fester Schriftarten-Attributen
     */
    public FallbackFont(Map attributes) {
        // withLocalFamily writes into the caller's map. The map must be mutable and hold a
        // non-null FAMILY whenever the language needs a fallback.
        super(withLocalFamily(attributes));
    } // End of FallbackFont
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese withSize-Methode returniert eine kopierte FallbackFont-Instanz mit der übergebenen Größe
     * 
     * @param size - Eine Größe für Font-Instanz
     * @return new FallbackFont(newAttributes) - Returnt eine FallbackFont-Instanz mit der übergebenen Größe
     */
    public FallbackFont withSize(float size) {
        Map oldAttributes   = getAttributes();
        // This is the same map object, not a copy, so the put below alters the map returned by
        // getAttributes() before it is passed on.
        Map newAttributes   = oldAttributes;
        Float fontSize      = new Float(size);
        // The float size is kept as given, so 10.5 stays 10.5. deriveStyleAndSize instead builds
        // at a rounded size first.
        newAttributes.put(TextAttribute.SIZE, fontSize);
        // The family is checked again through withLocalFamily.
        return new FallbackFont(newAttributes);
    } // End of withSize
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese withStyle-Methode returniert eine kopierte FallbackFont-Instanz mit der Nummer-Style-Flag
     * 
     * @param style - Nummer-Style-Flag
     * @return new FallbackFont(newAttributes) - Returnt eine kopierte FallbackFont-Instanz mit der Nummer-Style-Flag
     */
    public FallbackFont withStyle(int style) {
        Map oldAttributes = getAttributes();
        Map newAttributes = oldAttributes;
        // Without BOLD, any weight is removed, including non-bold ones such as a light weight.
        if ((style & Font.BOLD) != 0) {
            newAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        } else {
            newAttributes.remove(TextAttribute.WEIGHT);
        }
        // Italic always maps to POSTURE_OBLIQUE, and a posture attribute without the ITALIC bit is
        // dropped.
        if ((style & Font.ITALIC) != 0) {
            newAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        } else {
            newAttributes.remove(TextAttribute.POSTURE);
        }
        // Underline flag (4) is mapped to UNDERLINE and INPUT_METHOD_UNDERLINE.
        if ((style & 4) != 0) {
            // Example: style 5 (BOLD plus 4) gives bold, upright, underlined text. Clearing bit 4
            // removes both underline keys together.
            newAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            newAttributes.put(TextAttribute.INPUT_METHOD_UNDERLINE, TextAttribute.UNDERLINE_LOW_DOTTED);
        } else {
            newAttributes.remove(TextAttribute.UNDERLINE);
            newAttributes.remove(TextAttribute.INPUT_METHOD_UNDERLINE);
        }
        return new FallbackFont(newAttributes);
    } // End of withStyle
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese deriveStyle-Methode returniert eine kopierte FallbackFont-Instanz mit der Nummer-Style-Flag
     * 
     * @param font - Die übergebene Instanz der Font-Klasse
     * @param style - Nummer-Style-Flag
     * @return new FallbackFont(getFamily(font), style, getSize(font)) - Returnt eine kopierte FallbackFont-Instanz mit der Nummer-Style-Flag
     */
    public static Font deriveStyle(Font font, int style) {
        // getSize() is an integer, so any fractional part of getSize2D() is lost. The family is
        // resolved again and may become "Arial".
        return new FallbackFont(font.getFamily(), style, font.getSize());
    } // End of deriveStyle
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese deriveSize-Methode returniert eine Schrift mit der angegebenen Größe für diese Font-Instanz.
     * Es wird ausgefüllt mit einem Standard-FONT-Style dieser Instanz.
     * 
     * @param font - Die übergebene Instanz der Font-Klasse
     * @param size - Größe für Font-Instanz
     * @return Return-Schrift mit der angegebenen Größe für diese Font-Instanz
     */
    public static Font deriveSize(Font font, float size) {
        // getStyle() of a FallbackFont can still hold bit 4, which is passed on unchanged.
        return deriveStyleAndSize(font, font.getStyle(), size);
    } // End of deriveSize
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese deriveStyleAndSize-Methode returniert eine Schrift mit dem angegebenen Style und der angegebenen Größe für diese Font-Instanz.
     * 
     * @param font - Die übergebene Instanz der Font-Klasse
     * @param style - Nummer-Style-Flag
     * @param size - Größe für Font-Instanz
     * @return return - Return-Schrift mit der angegebenen Größe für diese Font-Instanz
     */
    public static Font deriveStyleAndSize(Font font, int style, float size) {
        // Use Font-subclass for easy creation of cloned Font with other style.
        FallbackFont tmp = new FallbackFont(font.getFamily(), style, Math.round(size));
        // Also set fractional size.
        if (tmp.getSize2D() != size) {
            // Example: size 10.5 builds at Math.round = 11, then 11.0 != 10.5, so
            // deriveFont(10.5f) restores it. The declared return is Font, so callers must not
            // assume a FallbackFont.
            return tmp.deriveFont(size);
        }
        // Whole sizes such as 12.0 return the FallbackFont itself.
        return tmp;
    } // End of deriveStyleAndSize
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese getMetrics-Methode returniert die FontMetrics der übergebenen Schriftart
     * 
     * @param font - Font-Objekt
     * @return Return: FontMetrics für Font-Objekt
     */
    private static BufferedImage cachedImage = null;
    /**
     * Metrics need a Graphics context. The 1x1 image supplies one without any visible component
     * and is created once, then reused.
     */
    public static FontMetrics getMetrics(Font font) {
        if (GraphicsEnvironment.isHeadless()) {
            // When headless, a new Canvas is used on every call and the cached image is never
            // created.
            return new Canvas().getFontMetrics(font);
        }
        if (cachedImage == null) {
            cachedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        return cachedImage.getGraphics().getFontMetrics(font);
    } // End of getMetrics
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese getAvailableFamilies-Methode Behalten von Schriftarten, die System-Familien zur Verfügung stehen
     * Zur Performance Verbesserung behalten wir die Systemschriftarten
     * 
     * @return Return: die Systemschriftarten
     */
    private static ObjectList families = null;
    private static ObjectList getAvailableFamilies() {
        // The list is built once and kept for the life of the process, so families installed later
        // are not seen.
        if (families == null) {
            GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            String[] availableFamilies = graphicsEnvironment.getAvailableFontFamilyNames();
            // A null result from the environment is treated like an empty list.
            if (availableFamilies == null) {
                families = new ObjectList(0);
            } else {
                families = new ObjectList(availableFamilies.length);
                for (int it = 0; it < availableFamilies.length; ++it) {
                    families.add(availableFamilies[it]);
                }
            }
            // Fallback if no family is available.
            if (families.size() == 0) {
                // This keeps the list non-empty. "Arial" is listed even when the system reported
                // nothing, and isUsableFamily still tests it with canDisplay.
                families.add("Arial");
            }
        }
        return families;
    } // End of getAvailableFamilies
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese isUsableFamily-Methode prüft, ob eine Font-Familie geeignet ist
     * 
     * @param family - Zeichenfolge, die an die Methode übergeben wird
     * @return boolean - returnt true oder false
     */
    private static HashSet supportedFamilies    = null;
    private static HashSet unsupportedFamilies  = null;
    /**
     * Results are cached by family name only, not by language, so a later language change does not
     * re-check a family already seen.
     */
    private static boolean isUsableFamily(String family) {

        // Behalten das Ergebnis mit Cache für eine bessere Performance.
        if (supportedFamilies != null && supportedFamilies.contains(family)) {
            return true;
        }
        if (unsupportedFamilies != null && unsupportedFamilies.contains(family)) {
            return false;
        }

        // Überprüfen, ob die Familien durch das System zur Verfügung stehen
        boolean ret = false;

        ObjectList availableFamilies = getAvailableFamilies();
        // Families missing from the system list are rejected without building a Font.
        if (availableFamilies.indexOfEqual(family) < 0) {
            // Wenn Familie nicht gefunden, dann ist nicht mehr zutreffend.
            ret = false;
        } else{
            // Überprüfen, ob Schriftart Systemseitig verwendbar ist
            Language sysLang = ProductConfig.getLanguage();
            // The probe character follows the current product language, so a Japanese setting
            // needs a family that can display a Hiragana character.
            char    check  = getSampleChar(sysLang);
            // Plain style at size 12 is a fixed probe; the requested style and size are not
            // tested.
            Font    test = new Font(family, Font.PLAIN, 12);
            ret = test.canDisplay(check);
        } // else
        
        // Each family lands in exactly one cache set, so the checks at the top answer every later
        // call for it.
        if (ret) {
            if (supportedFamilies == null) {
                supportedFamilies = new HashSet();
            }
            supportedFamilies.add(family);
        } else {
            if (unsupportedFamilies == null) {
                unsupportedFamilies = new HashSet();
            }
            unsupportedFamilies.add(family);
        } // else
        return ret;
    } // End of isUsableFamily
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese resolveFamily-Methode returniert die Familie, wenn sie verwendbar ist, sonst "Arial"
     * 
     * @param family - Die Font-Familie
     * @return family name als String
     */
    private static String resolveFamily(String family) {
        // null short-circuits before isUsableFamily, so neither cache ever holds null.
        if ((family != null) && isUsableFamily(family)) {
            return family;
        }
        // "Arial" is returned without any check, so it is the final answer even where it is not
        // installed.
        return "Arial";
    } // End of resolveFamily
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Diese withLocalFamily-Methode returniert ein Java Map
     * 
     * @param attributes siehe quellcode - Attributes
     * @return attributes siehe quellcode
     */
    private static Map withLocalFamily(Map attributes) {
        // FAMILY is replaced only for languages other than EN, DE and RO; otherwise the map is
        // returned untouched.
        if (needsFallbackFamily()) {
            // Ersetzen die nicht-Standard Schriftarten Family
            String oldFamily = attributes.get(TextAttribute.FAMILY).toString();
            // The lookup above throws NullPointerException if FAMILY is absent. The put changes
            // the caller's map.
            attributes.put(TextAttribute.FAMILY, resolveFamily(oldFamily));
        }

        return attributes;
    } // End of withLocalFamily
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    /**
     * 
     * Summary: Wenn Sprache nicht Englisch, Deutsch oder Rumänisch ist, ist ein Fallback erforderlich.
     * 
     * @return bool true/false für wahrheitstest -System Sprach einstellung nicht EN, DE oder RO (true/false)
     */
    private static boolean needsFallbackFamily() {
        Language lang = ProductConfig.getLanguage();
        // A null language matches none of the three, so it also counts as needing a fallback.
        if (lang != Language.LANGUAGE_EN && lang != Language.LANGUAGE_DE && lang != Language.LANGUAGE_RO ) {
            return true;
        }
        return false;
    } // End of needsFallbackFamily
    // ------------------------------------------------------------
    // ------------------------------------------------------------
    
    /**
     * 
     * Summary: Diese getSampleChar-Methode holt das sample Char
     * 
     * @param lang - Sprach eistellung als parameter (optional)
     * @return char - sampleChar
     */
    private static char getSampleChar(Language lang) {
        char check = 0x0041;   // Default: capital A.
        // Only CH and JP get a non-Latin probe. Every other language accepts any family that can
        // display 'A'.
        if (lang == Language.LANGUAGE_CH) {
            // Sample character for Chinese (U+7686).
            check = 0x7686;
        } else if (lang == Language.LANGUAGE_JP) {
            // Sample character for Japanese (U+3041, Hiragana).
            check = 0x3041;
        } 
        return check;
    } // End of getSampleChar
    // ------------------------------------------------------------
    // ------------------------------------------------------------
} // End of CVS.ComponentsV2 FallbackFont
